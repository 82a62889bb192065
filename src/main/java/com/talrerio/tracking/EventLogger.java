/*
 * Writes the given name to Android's debug log under tag EventLogger.
 */
package com.talrerio.tracking;

import android.content.Context;
import android.util.Log;

public final class EventLogger {
	private EventLogger() {
	}

	public static void log(Context ctx, String name) {
		Log.d("EventLogger", name);
	}
}
