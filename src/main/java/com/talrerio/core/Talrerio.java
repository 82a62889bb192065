package com.talrerio.core;

import android.content.Context;

import org.json.JSONObject;

public final class Talrerio {
	private Talrerio() {
	}

	/**
	 * Returns the event's JSON text and the time it was taken, in ms, as text.
	 */
	public static String[] getRts(Context ctx, JSONObject data) {
		return new String[] { data.toString(), String.valueOf(System.currentTimeMillis()) };
	}
}
