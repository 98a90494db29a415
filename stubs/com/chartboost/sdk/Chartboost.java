package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Chartboost ad service, which is not rebuilt here: it logs the session and
 * never shows an ad.
 */
public class Chartboost {

	private static final String TAG = "Chartboost";
	private static final Chartboost sInstance = new Chartboost();

	public static Chartboost sharedChartboost() {
		return sInstance;
	}

	public void onCreate(Activity activity, String appId, String appSignature, Object delegate) {
		Log.i(TAG, "created for " + activity.getClass().getSimpleName());
	}

	public void startSession() {
		Log.i(TAG, "session started");
	}

	public void onStart(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	/**
	 * No ad is ever showing, so the back key is never taken.
	 */
	public boolean onBackPressed() {
		Log.i(TAG, "back pressed, no ad showing");
		return false;
	}
}
