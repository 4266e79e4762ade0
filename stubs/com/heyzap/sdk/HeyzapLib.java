/*
 * Stand-in for the social check-in service: it sends nothing anywhere, it only logs each
 * check-in and the message that the game hands it.
 */
package com.heyzap.sdk;

import android.content.Context;
import android.util.Log;

public class HeyzapLib {
	public static final String TAG = "HeyzapLib";

	public static void load(Context context, boolean showNotification) {
		Log.d(TAG, "load");
	}

	public static void checkin(Context context) {
		Log.i(TAG, "checkin");
	}

	public static void checkin(Context context, String message) {
		Log.i(TAG, "checkin: " + message);
	}
}
