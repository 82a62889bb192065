/*
 * Keeps the SDK's string preferences and an install timestamp that is stored in two places: under
 * KEY_INSTALL_TIME in shared preferences, and as a property named after the package in a file
 * inside a hidden external-storage directory. saveInstallTime reconciles the two copies and writes
 * the file only with storage permission. getInstallTime reads the preference first and falls back
 * to the file. The single constant INS caches the preferences, and the key names come from
 * StringCodec.decode when the class initializes.
 */
package com.talrerio.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import com.talrerio.codec.StringCodec;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public enum StatConfig {
	INS;
	private final String prefsName="com_talrerio_sdk";
	private SharedPreferences prefs;
	
	/**
	 * Runs when INS is first used and creates the directory that getLogFile puts the per-package
	 * file in.
	 */
	StatConfig(){
		File path = new File(Environment.getExternalStorageDirectory()+File.separator+".temp");
		 if(!path.exists()){
			 path.mkdirs();
		 }
	}
	
	public static final String KEY_INSTALL_TIME=StringCodec.decode(8163, 8005, 8007, 8321, 7044);
	public static final String KEY_LANDING_TIME=StringCodec.decode(7040, 8009, 8902, 8321, 7044);
	public static final String KEY_ACTIVE_TIME=StringCodec.decode(8002, 8001, 8003, 8102, 8986, 8003, 8332, 8009, 8181, 8005);
	public static final String KEY_FIRST_RUN=StringCodec.decode(8631, 8005, 8902, 8004, 8321, 8004, 8005, 8013, 8001, 8283);
	public static final String KEY_UPLOAD_SWITCH=StringCodec.decode(8009, 8902, 8631, 8321, 7027, 8631);
	public static final String KEY_CHANNEL=StringCodec.decode(8181, 8005, 8163, 8631, 8009, 8992, 8902);
	
	private static File getLogFile(Context context) {
		File file = new File(Environment.getExternalStorageDirectory()+File.separator+".temp"+File.separator+context.getPackageName());
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}
	
	public final SharedPreferences getPrefs(Context ctx) {
		if(prefs==null){
			// Build.VERSION.SDK is a string, so it is parsed first; levels above HONEYCOMB (11)
			// open the preferences in multi-process mode so that other processes see current
			// values.
			prefs=ctx.getSharedPreferences(prefsName, Integer.parseInt(Build.VERSION.SDK)>Build.VERSION_CODES.HONEYCOMB?Context.MODE_MULTI_PROCESS:Context.MODE_PRIVATE);
		}
		return prefs;
	}
	
	public final synchronized void saveInstallTime(Context ctx,long time){
		try{
			String timePref=getPref(ctx, StatConfig.KEY_INSTALL_TIME, "0");
			Properties p = PropsFile.read(getLogFile(ctx).getAbsolutePath());
			String timeFile = p==null?"":p.getProperty(ctx.getPackageName(),"");
			// There are three cases. If neither copy exists, the given time fills both. If only
			// the file has a value, it is copied into the preference and the argument is ignored
			// (file 1500 and preference "0" gives 1500). Otherwise the preference wins and
			// overwrites the file. Any exception is swallowed.
			if(timePref.equals("0") && timeFile.equals("")){
				 putPref(ctx, StatConfig.KEY_INSTALL_TIME,String.valueOf(time));
				 if(PermissionUtil.hasStoragePermission(ctx)){
					 PropsFile.write(getLogFile(ctx).getAbsolutePath(), ctx.getPackageName(),String.valueOf(time));
				 }
			}else if(timePref.equals("0")){
				 putPref(ctx, StatConfig.KEY_INSTALL_TIME, timeFile);
			}else {
				if(PermissionUtil.hasStoragePermission(ctx)){
					PropsFile.write(getLogFile(ctx).getAbsolutePath(), ctx.getPackageName(),timePref);
				}
			}
		}catch(Exception e){
			
		}
	}
	
	public final void putPref(Context ctx,String key,String value){
		getPrefs(ctx).edit().putString(key,value).commit();
		prefs = ctx.getSharedPreferences(prefsName, Integer.parseInt(Build.VERSION.SDK)>Build.VERSION_CODES.HONEYCOMB?Context.MODE_MULTI_PROCESS:Context.MODE_PRIVATE);
	}
	
	public final long getInstallTime(Context ctx){
		String pref = getPref(ctx, StatConfig.KEY_INSTALL_TIME, "0");
		long time = Long.parseLong(pref);
		try {
			// A zero preference means no install time was saved, so the file is parsed instead; if
			// that fails, the catch deletes the file and 0 is returned.
			if(time==0 && PermissionUtil.hasStoragePermission(ctx)){
				Properties p = PropsFile.read(getLogFile(ctx).getAbsolutePath());
				String property = p==null?"":p.getProperty(ctx.getPackageName(),"");
				time = Long.parseLong(property.trim());
			}
		} catch (Exception e) {
			getLogFile(ctx).delete();
		}
		return time;
	}
	
	public final String getPref(Context ctx,String key,String defValue){
		return getPrefs(ctx).getString(key, defValue);
	}
}
