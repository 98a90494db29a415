/*
 * Robolectric tests that drive CustomAdsUtils.showAdd from a bare FragmentActivity host and check
 * the ad dialog it raises: whether each call shows, what the WebView loads, how the requested
 * orientation changes while the dialog is up and after it closes, and which listener callback
 * fires. Each test starts from setUp, which builds a fresh activity, and every call goes through
 * show, which idles the main looper so the dialog exists before any assertion.
 */
package com.my.online.ads.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.my.online.ads.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomAdsTest {

	/**
	 * The tests expect the dialog's button callbacks to reach this host activity.
	 */
	public static class HostActivity extends FragmentActivity implements AdDialogFragment.NoticeDialogListener {
		/**
		 * Each callback appends a word and a space, so "close " means exactly one neutral click
		 * and no other callback.
		 */
		String heard = "";

		public void onDialogPositiveClick(DialogFragment dialog) {
			heard += "yes ";
		}

		public void onDialogNegativeClick(DialogFragment dialog) {
			heard += "no ";
		}

		public void onDialogNeutralClick(DialogFragment dialog) {
			heard += "close ";
		}
	}

	private static final String URI = "http://127.0.0.1/promo.html";
	private ActivityController<HostActivity> controller;
	private HostActivity host;

	@Before
	public void setUp() {
		// The field is static, so a value left by one test would otherwise carry into the next.
		CustomAdsUtils.APP_ORIENTATION = Integer.MIN_VALUE;
		controller = Robolectric.buildActivity(HostActivity.class).setup();
		host = controller.get();
	}

	private boolean show(int which) {
		// Every call passes the same title, count and LANDSCAPE orientation, and LANDSCAPE is what
		// the tests expect back once a dialog closes.
		boolean shown = CustomAdsUtils.showAdd(host, which, URI, "Game", 1, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		shadowOf(Looper.getMainLooper()).idle();
		return shown;
	}

	@Test
	public void welcomeShowsOnTheFirstRunOnlyAndLoadsTheUri() {
		assertTrue(show(AdDialogFragment.DIALOG_WELCOME));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		WebView webview = (WebView) dialog.findViewById(R.id.online_add_webview);
		assertEquals(URI, shadowOf(webview).getLastLoadedUrl());
		assertFalse(webview.getSettings().getAllowFileAccess());
		// While the dialog is up the host is expected to be held in portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.getRequestedOrientation());

		dialog.findViewById(R.id.online_add_close).performClick();
		assertEquals("close ", host.heard);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.getRequestedOrientation());
		// A second welcome request must not show again.
		assertFalse(show(AdDialogFragment.DIALOG_WELCOME));
	}

	@Test
	public void closeShowsOnceItsCountPassesTheRecurrenceUntilDisabled() {
		// The first close request is expected not to show and the second to show.
		assertFalse(show(AdDialogFragment.DIALOG_CLOSE));
		assertTrue(show(AdDialogFragment.DIALOG_CLOSE));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Ticking disable before answering yes is what keeps both later requests from showing.
		dialog.findViewById(R.id.online_add_disable).performClick();
		dialog.findViewById(R.id.online_add_yes).performClick();
		assertEquals("yes ", host.heard);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.getRequestedOrientation());
		assertFalse(show(AdDialogFragment.DIALOG_CLOSE));
		assertFalse(show(AdDialogFragment.DIALOG_CLOSE));
	}

	@Test
	public void openDialogComesBackAfterRecreationAndBackClosesItLikeItsCloseButton() {
		assertFalse(show(AdDialogFragment.DIALOG_OPEN));
		assertTrue(show(AdDialogFragment.DIALOG_OPEN));
		// recreate builds a new activity instance, so host is fetched again and later callbacks
		// land on that new instance.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		host = controller.get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(" Our other Games & Apps:", ((TextView) dialog.findViewById(R.id.online_add_title)).getText().toString());
		assertEquals(URI, shadowOf((WebView) dialog.findViewById(R.id.online_add_webview)).getLastLoadedUrl());

		// cancel acts like the back key and must report the same "close " as the close button.
		dialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("close ", host.heard);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.getRequestedOrientation());
	}

	@Test
	public void offlineNothingShows() {
		ShadowConnectivityManager networks = shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE));
		// With no network info for mobile or wifi the device reads as offline, so no dialog is
		// ever created.
		networks.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		networks.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		assertFalse(show(AdDialogFragment.DIALOG_WELCOME));
		assertEquals(null, ShadowDialog.getLatestDialog());
	}
}
