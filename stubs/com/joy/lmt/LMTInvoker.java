/*
 * Stand-in for an outside SDK's invoker, which can't be had here: a plain class that does nothing.
 */
package com.joy.lmt;

import android.content.Context;

public class LMTInvoker {
	public LMTInvoker(Context context, String name) {
	}

	public void unBindLMT() {
	}
}
