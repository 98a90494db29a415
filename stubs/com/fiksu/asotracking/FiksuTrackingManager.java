package com.fiksu.asotracking;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the Fiksu tracking service, which is not rebuilt here: it logs that tracking
 * started.
 */
public class FiksuTrackingManager {

	public static void initialize(Application application) {
		Log.i("FiksuTrackingManager", "tracking initialized for " + application.getPackageName());
	}
}
