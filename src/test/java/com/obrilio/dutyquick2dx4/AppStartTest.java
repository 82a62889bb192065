/*
 * Under Robolectric, checks that the package's launcher intent resolves to AppActivity and starts
 * that activity through its lifecycle. It then asks AppLuaController for key CFBundleDisplayName
 * with callback id 7 and reads the Lua bridge's log to see the app_name string handed to that
 * callback.
 */
package com.obrilio.dutyquick2dx4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void launcherStartsAppActivityWhichServesLuaTheAppName() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
		AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();

		// The answer shows only as a logged bridge call, so the check reads the
		// Cocos2dxLuaJavaBridge log and no return value.
		AppLuaController.getLangKey(7, "CFBundleDisplayName");

		String bridge = ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").toString();
		assertTrue(bridge, bridge.contains("callLuaFunctionWithString 7 " + activity.getString(R.string.app_name)));
	}
}
