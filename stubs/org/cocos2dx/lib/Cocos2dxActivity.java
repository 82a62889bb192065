/*
 * Stand-in for the cocos2d-x engine's activity, which can't be had here: a plain Activity, with no
 * GL view and no engine behind it.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
