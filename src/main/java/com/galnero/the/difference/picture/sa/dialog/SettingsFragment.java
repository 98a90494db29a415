/*
 * Inflates the settings dialog and wires its three controls to listeners that the activity puts in
 * the public fields after DialogUtils shows it. The fields are read only in onCreateView, which
 * runs after show returns, so they must be assigned by then. The sound box and the timer icon
 * start from the default shared preferences, where a missing key counts as on.
 */
package com.galnero.the.difference.picture.sa.dialog;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;

import com.galnero.the.difference.picture.sa.R;

/**
 * Skip this picture, sound on or off, and the timer; the activity handles each control.
 */
public class SettingsFragment extends ListenerDialogFragment {

	public OnClickListener clickSkipListener;
	public OnCheckedChangeListener toggleSoundListener;
	public OnClickListener clickTimeListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_settings, container, false);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		view.findViewById(R.id.skip).setOnClickListener(clickSkipListener);

		CheckBox sound = (CheckBox) view.findViewById(R.id.sound);
		sound.setChecked(prefs.getBoolean("sound", true));
		sound.setOnCheckedChangeListener(toggleSoundListener);

		ImageButton time = (ImageButton) view.findViewById(R.id.time);
		// Only the icon reflects the stored flag; what a tap changes is left to clickTimeListener.
		time.setImageResource(prefs.getBoolean("time", true) ? R.drawable.timer_on : R.drawable.timer_off);
		time.setOnClickListener(clickTimeListener);
		return view;
	}
}
