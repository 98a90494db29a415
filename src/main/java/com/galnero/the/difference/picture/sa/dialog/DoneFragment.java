/*
 * Builds the end-of-game dialog from fields that DialogUtils and the activity set before it is
 * shown. Its views read those fields only in onCreateView, so later changes to them are not shown.
 * The close button and a cancel are handed back to listeners that the activity supplies.
 */
package com.galnero.the.difference.picture.sa.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnero.the.difference.picture.sa.R;

/**
 * The end of the game: the score, its percentage with a progress bar, and a button.
 */
public class DoneFragment extends ListenerDialogFragment {

	/**
	 * Called with no arguments when the dialog is cancelled, as opposed to closed through its
	 * button.
	 */
	public interface OnCancelListener {
		void onCancel();
	}

	String text = "";
	String percentText = "";
	int progress = 0;
	OnCancelListener cancelListener;
	View.OnClickListener clickListener;

	public void setOnCancelListener(OnCancelListener listener) {
		cancelListener = listener;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}

	/**
	 * Called before the views exist; they show it once created.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_done, container, false);
		((TextView) view.findViewById(R.id.done_text)).setText(text);
		((TextView) view.findViewById(R.id.done_percent)).setText(percentText);
		((ProgressBar) view.findViewById(R.id.done_progress)).setProgress(progress);
		// A null listener leaves the close button with no click action.
		view.findViewById(R.id.done_close).setOnClickListener(clickListener);
		return view;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// The listener is optional; without one, a cancel only closes the dialog.
		if (cancelListener != null) {
			cancelListener.onCancel();
		}
	}
}
