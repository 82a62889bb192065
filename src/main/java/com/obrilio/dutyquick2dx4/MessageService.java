/*
 * Started service that turns a msg/title pair from its start intent into a status-bar
 * notification, which opens AppActivity when tapped. The extras are kept in fields, so a later
 * start with a null intent on the same instance reposts the last pair.
 */
package com.obrilio.dutyquick2dx4;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.format.Time;
import android.util.Log;

import org.cocos2dx.lua.AppActivity;

public class MessageService extends Service {
	private Intent messageIntent = null;
	private PendingIntent messagePendingIntent = null ;
	private int messageNotificationID = 1000;
	private Notification messageNotification = null;
	private NotificationManager messageNotificatioManager = null;
	private String msg;
	private String title;
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound and runs only through startService.
		return null;
	}
	@Override
	public void onCreate() {
		Log.d("AlarmManager", "--------------- AlarmManager-------- onCreate callded");
		super.onCreate();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("onStartCommand","--------------MessageService-----------------onStartCommand------------------ ");
		Time t = new Time();
	    t.setToNow(); // 取得系统时间
	    int year = t.year;
	    int month = t.month;
	    int date = t.monthDay;
	    int hour = t.hour; // 0-23
	    int minute = t.minute;
	    int second = t.second;
		// Under START_STICKY the system may restart the service with a null intent, so the extras
		// are read only when an intent is present.
		if(intent != null){
			msg= intent.getStringExtra("msg");
			title=intent.getStringExtra("title");
		}
		
		Log.v("=========", "***** DaemonService *****: onStart");
		// Both extras are required, and if either is missing no notification is posted.
		if(msg!=null && title!=null){
			messageNotification=new Notification();
	        messageNotification.icon=R.drawable.icon;
	        messageNotification.tickerText="\ufffd\ufffd\ufffd\ufffd\u03e2";

	        messageNotification.defaults=Notification.DEFAULT_ALL;
	        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
	        messageNotification.flags = Notification.FLAG_AUTO_CANCEL;
	        messageNotificatioManager = ( NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	        messageIntent=new Intent(this,AppActivity.class);
	        // SINGLE_TOP reuses AppActivity if it is already on top, instead of stacking a new
	        // copy.
	        messageIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        messagePendingIntent=PendingIntent.getActivity(this,0,messageIntent,0)  ;
	        messageNotification.setLatestEventInfo(this, title, msg, messagePendingIntent);
	        
	        // Posting with the same id 1000 each time replaces the earlier notification, so at
	        // most one is shown.
	        messageNotificatioManager.notify(1000, messageNotification);
	        messageNotificationID+=1;
		}
		return START_STICKY;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	public String getServerMessage(){
		String msg="YES!";
		return msg;
	}
}
