package com.galnero.the.difference.picture.sa.dialog;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.galnero.the.difference.picture.sa.R;

/**
 * Shows the game's dialogs in the app's dialog theme; the caller sets their listeners on the
 * fragment returned.
 */
public class DialogUtils {

	public static SettingsFragment showCustomDialog(FragmentActivity activity) {
		SettingsFragment settings = new SettingsFragment();
		settings.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
		settings.show(activity.getSupportFragmentManager(), "settings");
		return settings;
	}

	public static DoneFragment showCustomDialogDone(FragmentActivity activity, String text, String percentText) {
		DoneFragment done = new DoneFragment();
		done.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
		done.text = text;
		done.percentText = percentText;
		done.show(activity.getSupportFragmentManager(), "done");
		return done;
	}
}
