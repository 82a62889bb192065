/*
 * Activity that loads the native "game" library when the class loads and sets up in-app billing
 * through IabHelper. onCreate(int,int) builds the helper with a public key and starts asynchronous
 * setup, and the setup listener only logs failures. onCreate1 forwards to the activity's standard
 * onCreate.
 */
package com.obrilio.dutyquick2dx4;

import android.os.Bundle;
import android.util.Log;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PayController extends Cocos2dxActivity {
	 IabHelper mHelper;
	// TAG for logging
    static final String TAG = "TrivialDrive";
    static {
		System.loadLibrary("game");
	}

    public void onCreate(int number1,int number2)
	{
	        String base64EncodedPublicKey = "52+5+5+";
	        mHelper = new IabHelper(this, base64EncodedPublicKey);

	        // Start setup. This is asynchronous and the specified listener
	        // will be called once setup completes.
	        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	            @Override
	            public void onIabSetupFinished(IabResult result) {
	                if (!result.isSuccess()) {
	                    Log.d(TAG, "Problem setting up In-app Billing: " + result);
	                }
	            }
	        });
	    }
	    

		
		
        /**
         * The framework calls onCreate(Bundle), not this method, so this code runs only when
         * invoked directly.
         */
        public void onCreate1(Bundle savedInstanceState){
    		super.onCreate(savedInstanceState);
    	}
    
}
