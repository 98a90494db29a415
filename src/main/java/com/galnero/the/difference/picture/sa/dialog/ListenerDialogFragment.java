package com.galnero.the.difference.picture.sa.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A dialog whose listeners the activity sets after DialogUtils shows it. A copy that the system
 * rebuilds has lost them, so it closes.
 */
public class ListenerDialogFragment extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			dismiss();
		}
	}
}
