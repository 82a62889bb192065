/*
 * Queues statistic events as JSON rows in the local "talrerio" table and uploads them in batches.
 * handleServerMessage is the entry point: it decides from the message type and its "active" flag
 * whether to record an event, stores it through addStat, then always calls sendStats. sendStats
 * waits sendDelay minutes between uploads, and the server reply can change that delay. The static
 * ctx, prefs and db are set only in getInstance, so it must be called before the other methods.
 */
package com.talrerio.tracking;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.joy.lmt.LMTInvoker;
import com.talrerio.codec.StringCodec;
import com.talrerio.core.Talrerio;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatReporter{
	private static StatReporter instance;
	private static SharedPreferences prefs;
	private static Context ctx;
	private static StatDb db;
	private static int sendDelay=0;
	
	/**
	 * Drops the part past the last UTC midnight: 90,000,000 ms becomes 86,400,000.
	 */
	private static long floorToDay(long time){
		return time-time%(24*60*60*1000);
	}
	
	public synchronized static StatReporter getInstance(Context context) {
		if (instance==null) {
			ctx=context.getApplicationContext();
			db = StatDb.open(ctx);
			prefs = StatConfig.INS.getPrefs(ctx);
			// Restores the upload delay that the server set in an earlier session.
			sendDelay=prefs.getInt(StatConfig.KEY_FIRST_RUN, 0);
			instance=new StatReporter();
		}
		return instance;
	}
	
	private static void sendStats() {
		long lastSend=prefs.getLong("send_server_time", 0);
		// Skips the upload while the delay has not run out since the last send. A last-send time
		// in the future does not block. Example: delay 5 minutes, last send at 10:00, now 10:03
		// logs 120s.
		if(lastSend+sendDelay*60*1000>System.currentTimeMillis() && lastSend<System.currentTimeMillis()){
			Log.d("statis", "Not to send server time, "+(int)((lastSend+sendDelay*60*1000-System.currentTimeMillis())/1000)+"s");
		}else{
			if (NetUtil.isAvailable(ctx)) {
				// The send time is saved before uploading, so a failed attempt still starts a new
				// wait.
				prefs.edit().putLong("send_server_time", System.currentTimeMillis()).commit();
				int total = 30;
				// At most 30 batches of up to 30 rows are sent per call; the loop ends early when
				// the table is empty or a batch fails.
				for(int i=0;i<total;i++){
					// sent rows are deleted, so the next batch always starts at offset 0
					Cursor cursor = db.query("talrerio", "0,"+total);
					if(cursor==null||cursor.getCount()<=0){
						if(cursor!=null){
							cursor.close();
						}
						Log.d("statis", "db empty");
						return;
					}else{
						JSONArray rts = new JSONArray();
						StringBuffer ids = new StringBuffer();
						while(cursor.moveToNext()){
					        int keyIdIndex = cursor.getColumnIndex("_id");
					        int _id = cursor.getInt(keyIdIndex);
					        ids.append(',').append(_id);
					        int keyContentIndex = cursor.getColumnIndex("content");
					        String content = cursor.getString(keyContentIndex);
					        if(content!=null && !"".equals(content)){
					        	rts.put(content);
					        }
						}
						cursor.close();
						try{
							String _ids = ids.toString();
							if(_ids.startsWith(",")){
								_ids = _ids.substring(1);
							}
							String content = "content="+URLEncoder.encode(rts.toString(), "UTF-8");
							String result = NetUtil.post("http://stats.example/index.php?m=Api&c=Statistics&a=statistics", content, "UTF-8");
							JSONObject json = new JSONObject(result.trim());
							// optInt returns 0 when the reply has no send_delay, so such a reply
							// resets the delay to zero. The reply's time only takes effect if no
							// install time is stored yet.
							int delay = json.optInt("send_delay");
							if(delay>=0){
								sendDelay = delay;
								prefs.edit().putInt(StatConfig.KEY_FIRST_RUN, sendDelay).commit();
							}
							long time = json.optLong("time");
							StatConfig.INS.saveInstallTime(ctx, time);
							// Rows are deleted only after a non-empty reply; otherwise, or on any
							// exception, they stay queued for the next call.
							if(!"".equals(_ids) && !result.equals("")){
								db.delete("talrerio", "_id IN ("+_ids+")");
								Log.d("statis", "send success");
								EventLogger.log(ctx, StringCodec.decode(8631, 8332, 8001, 8332, 8009, 8631));
								LMTInvoker inv=new LMTInvoker(ctx, "stat");
								inv.unBindLMT();
							}else{
								break;
							}
						}catch(Exception e){
							e.printStackTrace();
							break;
						}
					}
				}
			}
			else {
				 Log.d("statis", "Network unavailable");
			}
		}
	}
	
	public static void handleServerMessage(String message){
		try{
			JSONObject data = new JSONObject(message.trim());
			String talrerio_type = data.optString("talrerio_type");
			// For the "-1" and "1" flags, an event is recorded at most once per UTC day, each flag
			// tracked under its own timestamp key, and only once the clock is at or past the
			// install time. "100" is always recorded.
			if("landing".equals(talrerio_type)){
				String active = data.optString("active");
				if(active.equals("-1")){
					long cur_time=System.currentTimeMillis();
					long installTime=StatConfig.INS.getInstallTime(ctx);
					long lastDay=floorToDay(prefs.getLong(StatConfig.KEY_LANDING_TIME, 0));
					long landingTime=floorToDay(cur_time);
					if(cur_time>=installTime&&landingTime!=lastDay){
						prefs.edit().putLong(StatConfig.KEY_LANDING_TIME, cur_time).commit();
						data.putOpt(StatConfig.KEY_INSTALL_TIME, installTime);
						data.putOpt(StatConfig.KEY_LANDING_TIME, cur_time);
						addStat(data);
					}
				}else if(active.equals("1")){
					long cur_time=System.currentTimeMillis();
					if(cur_time>0){
						long installTime=StatConfig.INS.getInstallTime(ctx);
						long lastDay=floorToDay(prefs.getLong(StatConfig.KEY_ACTIVE_TIME, 0));
						long activeTime=floorToDay(cur_time);
						if(cur_time>=installTime&&activeTime!=lastDay){
							prefs.edit().putLong(StatConfig.KEY_ACTIVE_TIME, cur_time).commit();
							data.putOpt(StatConfig.KEY_INSTALL_TIME, installTime);
							data.putOpt(StatConfig.KEY_ACTIVE_TIME, cur_time);
							addStat(data);
						}
					}
				}else if(active.equals("100")){
					long installTime=StatConfig.INS.getInstallTime(ctx);
					data.putOpt(StatConfig.KEY_INSTALL_TIME, installTime);
					addStat(data);
				}
			}else if("custom".equals(talrerio_type)){
				addStat(data);
			}
		}catch(Exception e){
			Log.e("statis", "Exception: "+e.getMessage());
		}
		// Runs even when parsing fails or nothing was recorded, so earlier queued rows still get
		// sent.
		sendStats();
	}
	
	private static void addStat(JSONObject data){
		// The class lock serializes inserts. Each row stores a JSON object whose "ct" and "time"
		// are the first two entries returned by Talrerio.getRts.
		synchronized(StatReporter.class){
			try{
				String[] rts = Talrerio.getRts(ctx,data);
				JSONObject content = new JSONObject(); 
				content.putOpt("ct", rts[0]);
				content.putOpt("time", rts[1]);
				ContentValues values = new ContentValues();
				values.put("content", content.toString());
				long ids = db.insert("talrerio", values);
				Log.d("statis", "add stat ids: "+ids);
			}catch(Exception e){
				Log.e("statis", "Exception: "+e.getMessage());
	        }
		}
	}
}
