package com.obrilio.dutyquick2dx4;

import android.content.Context;
import android.content.Intent;

/**
 * Holds the broadcast action and extra key that display-message receivers must match.
 */
public final class CommonUtilities {

	
    /**
     * Intent used to display a message in the screen.
     */
    static final String DISPLAY_MESSAGE_ACTION =
            "com.songofhero.dutyquick2dx.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    static final String EXTRA_MESSAGE = "message";
	
    /**
     * Tag used on log messages.
     */
    static final String TAG = "GCMDemo";
    
    
    //Google项目发送者id
    static final String SENDER_ID = "YOUR_SENDER_ID"; 


    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        // Receivers must register for DISPLAY_MESSAGE_ACTION and read the text from EXTRA_MESSAGE.
        context.sendBroadcast(intent);
    }
    
}
