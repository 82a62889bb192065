/*
 * Receives broadcasts but does nothing, because onReceive returns without reading the intent.
 */
package com.obrilio.dutyquick2dx4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
