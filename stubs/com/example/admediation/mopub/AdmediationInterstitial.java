package com.example.admediation.mopub;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the interstitial ad mediation service, which is not rebuilt here: it logs that an
 * interstitial shows.
 */
public class AdmediationInterstitial {

	public void showInterstitial(Activity activity) {
		Log.i("AdmediationInterstitial", "interstitial shown on " + activity.getClass().getSimpleName());
	}
}
