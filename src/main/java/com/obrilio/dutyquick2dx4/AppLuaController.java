/*
 * Static bridge that lets Lua scripts fetch localized strings from Android resources. setInstance
 * must store the activity first, because getLangKey reads resources through it. getLangKey maps a
 * fixed set of key names to string resources, passes the result to the Lua callback identified by
 * luaFunc, and then releases that callback.
 */
package com.obrilio.dutyquick2dx4;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

public class AppLuaController {
	private static AppActivity s_instance;
	private static String keyLua;
	/**
	 * keyValue is static and is only overwritten when a key matches. An unknown key therefore
	 * passes the previous call's string to Lua, or null if no key has matched yet.
	 */
	private static String keyValue;
	private static String lang;

	public static void setInstance(AppActivity activity) {
		s_instance = activity;
	}
	/**
	 * keyUpDate must be non-null, because equals is called on it. The key CFBundleDisplayName maps
	 * to app_name, and every other key maps to the string resource of the same name.
	 */
	public static void getLangKey(int luaFunc, String keyUpDate) {
		if (keyUpDate.equals("CFBundleDisplayName")) {
			keyValue = s_instance.getResources().getString(R.string.app_name);
		} else if (keyUpDate.equals("CheckGame")) {
			keyValue = s_instance.getResources().getString(R.string.CheckGame);
		} else if (keyUpDate.equals("updateLang")) {
			keyValue = s_instance.getResources().getString(R.string.updateLang);
		} else if (keyUpDate.equals("notification")) {
			keyValue = s_instance.getResources().getString(R.string.notification);
		} else if (keyUpDate.equals("confirm")) {
			keyValue = s_instance.getResources().getString(R.string.confirm);
		} else if (keyUpDate.equals("cannot_fetch_net")) {
			keyValue = s_instance.getResources().getString(R.string.cannot_fetch_net);
		} else if (keyUpDate.equals("error_internet_canot_connect")) {
			keyValue = s_instance.getResources().getString(R.string.error_internet_canot_connect);
		} else if (keyUpDate.equals("update_game")) {
			keyValue = s_instance.getResources().getString(R.string.update_game);
		} else if (keyUpDate.equals("nowifi")) {
			keyValue = s_instance.getResources().getString(R.string.nowifi);
		} else if (keyUpDate.equals("gointoGame")) {
			keyValue = s_instance.getResources().getString(R.string.gointoGame);
		} else if (keyUpDate.equals("updateRes")) {
			keyValue = s_instance.getResources().getString(R.string.updateRes);
		} else if (keyUpDate.equals("updateLang1")) {
			keyValue = s_instance.getResources().getString(R.string.updateLang1);
		} else if (keyUpDate.equals("updateLang2")) {
			keyValue = s_instance.getResources().getString(R.string.updateLang2);
		} else if (keyUpDate.equals("update")) {
			keyValue = s_instance.getResources().getString(R.string.update);
		} else if (keyUpDate.equals("waitForUpdate")) {
			keyValue = s_instance.getResources().getString(R.string.waitForUpdate);
		}
		System.out.println("jfafhapfhwifhwpfhwfhwfhwfhwfwfhhwfh999999999999999999999999999");
		System.out.println(keyValue);
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, keyValue);
		// The handle is released after this single call, so Lua must pass a new function handle
		// with each request.
		Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
	}
}
