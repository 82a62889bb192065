package org.cocos2dx.lua;

import android.os.Bundle;

import com.obrilio.dutyquick2dx4.AppLuaController;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The app's start: hands itself to AppLuaController, which reads the string resources for Lua.
 */
public class AppActivity extends Cocos2dxActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLuaController.setInstance(this);
	}
}
