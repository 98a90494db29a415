package com.galnero.the.difference.picture.sa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

/**
 * The launcher: keeps itself in context for AtEveryFiveActivity, opens the game and finishes, so
 * that closing the game leaves the app.
 */
public class StrtActivity extends Activity {

	public static Activity context;

	public static boolean checkInternetConnection(Activity activity) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
