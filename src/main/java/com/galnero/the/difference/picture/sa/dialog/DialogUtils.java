package com.galnero.the.difference.picture.sa.dialog;

import android.support.v4.app.FragmentActivity;

/**
 * Shows the game's dialogs; the caller sets their listeners on the fragment returned.
 */
public class DialogUtils {

	public static SettingsFragment showCustomDialog(FragmentActivity activity) {
		SettingsFragment settings = new SettingsFragment();
		settings.show(activity.getSupportFragmentManager(), "settings");
		return settings;
	}

	public static DoneFragment showCustomDialogDone(FragmentActivity activity, String text, String percentText) {
		DoneFragment done = new DoneFragment();
		done.text = text;
		done.percentText = percentText;
		done.show(activity.getSupportFragmentManager(), "done");
		return done;
	}
}
