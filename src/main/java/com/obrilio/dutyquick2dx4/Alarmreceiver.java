/*
 * Forwards an alarm broadcast to MessageService by copying its "msg" and "title" extras onto a new
 * intent that starts the service, which posts the notification.
 */
package com.obrilio.dutyquick2dx4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Alarmreceiver extends BroadcastReceiver {
	private String msg;
	private String title;
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent messageIntent =new Intent(context, MessageService.class);
		msg= intent.getStringExtra("msg");  
	    title= intent.getStringExtra("title");
		messageIntent.putExtra("msg", msg);
		messageIntent.putExtra("title", title);
	    context.startService(messageIntent);
	}

}
