/*
 * Exercises the game end to end under Robolectric. Each test starts MainActivity through the
 * launcher's intent, taps the pictures through the window's decor view, and reads the activity's
 * fields, the shared MyImageView errors, the content provider and the log. Static state in
 * MyImageView and AtEveryFiveActivity outlives an activity, so setUp clears it before each test.
 * Media players get registered media info so that sounds can reach the started state.
 */
package com.galnero.the.difference.picture.sa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;


import com.galnero.the.difference.picture.sa.MyImageView.Error;
import com.galnero.the.difference.picture.sa.MyImageView.ErrorState;
import com.galnero.the.difference.picture.sa.navigation.StageSaxHandler;
import com.galnero.the.difference.picture.sa.navigation.Stages;
import com.galnero.the.difference.picture.sa.provider.InfoMetaData;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.helpers.AttributesImpl;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() {
		// Static fields survive between tests in one JVM, so a previous test's errors or ad
		// counter would otherwise leak in.
		MyImageView.errors = null;
		AtEveryFiveActivity.count = 0;
		AtEveryFiveActivity.act = null;
		// ShadowMediaPlayer needs media info for each data source; here every source gets a
		// duration of 100 and a preparation delay of 0.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	/** Starts the game as the launcher does. */
	private void start() {
		StrtActivity strt = Robolectric.buildActivity(StrtActivity.class).setup().get();
		// getNextStartedActivity returns the intent the launcher fired. Since the launcher also
		// set StrtActivity.context, AtEveryFiveActivity has an activity it can fall back on later.
		controller = Robolectric.buildActivity(MainActivity.class, shadowOf(strt).getNextStartedActivity()).setup();
		main = controller.get();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap at (x, y) in the view, sent through the window. */
	private void tap(MyImageView view, float x, float y) {
		// Window coordinates are the view's offset plus the local point, so the events reach the
		// view by normal dispatch through its parents.
		int[] at = new int[2];
		view.getLocationInWindow(at);
		View decor = main.getWindow().getDecorView();
		decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
		idle();
	}

	private void findAll() {
		// Iterates over a copy, so changes to MyImageView.errors during the taps cannot disturb
		// the loop; tapping each centre on iv1 finds every difference.
		for (Error error : new ArrayList<Error>(MyImageView.errors)) {
			tap(main.iv1, error.coords.centerX(), error.coords.centerY());
		}
	}

	/** A corner that no stage has a difference in. */
	private void miss() {
		// One pixel in from the bottom-left corner of iv2; the tests count on no stage file
		// placing a difference there.
		tap(main.iv2, 1, main.iv2.getHeight() - 1);
	}

	private void findFirstThenMiss() {
		Error first = MyImageView.errors.get(0);
		tap(main.iv1, first.coords.centerX(), first.coords.centerY());
		miss();
	}

	private int score() {
		// The score text may carry a plus sign, which is removed before parsing; "+15" gives 15.
		return Integer.parseInt(main.textScore.getText().toString().replace("+", ""));
	}

	private void next() {
		main.nextButton.performClick();
		idle();
	}

	private boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Any table name other than "stages" queries the errors table.
	 */
	private int count(String table, String selection, String... args) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				table.equals("stages") ? InfoMetaData.StageTableMetaData.CONTENT_URI : InfoMetaData.ErrorTableMetaData.CONTENT_URI,
				new String[] { "_id" }, selection, args, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void launcherOpensTheGameOnAStageFromTheProvider() {
		start();
		// Starting the game must log the tracking and ad sessions.
		assertTrue(logged("FiksuTrackingManager", "tracking initialized"));
		assertTrue(logged("Chartboost", "session started"));
		// The pattern allows only image numbers 1 to 3, and the second picture swaps A for B, e.g.
		// image_2A.jpg and image_2B.jpg.
		assertTrue(main.image1Text.matches("image_[123]A.jpg"));
		assertEquals(main.image1Text.replace('A', 'B'), main.image2Text);
		assertTrue(main.iv1.getDrawable() != null && main.iv2.getDrawable() != null);
		// The view's error list must hold exactly the provider's error rows for the current stage,
		// lastId.
		assertEquals(count("errors", "stage_id=?", "" + main.lastId), MyImageView.errors.size());
		assertEquals("0", main.textScore.getText().toString());
		assertEquals(View.VISIBLE, main.timeBar.getVisibility());
		assertEquals(View.GONE, main.nextButton.getVisibility());
	}

	@Test
	public void stageFileGivesOneRowPerErrorWithItsEdges() {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				InfoMetaData.ErrorTableMetaData.CONTENT_URI, new String[] { "left", "top", "right", "bottom" },
				"stage_id=(SELECT _id FROM stages WHERE image_nr=?)", new String[] { "1" }, "_id ASC");
		assertEquals(3, c.getCount());
		c.moveToFirst();
		// The columns are read as left, top, right, bottom, so the first error spans x from 20 to
		// 70 and y from 20 to 60.
		assertEquals("20.0 20.0 70.0 60.0", c.getFloat(0) + " " + c.getFloat(1) + " " + c.getFloat(2) + " " + c.getFloat(3));
		c.close();
	}

	@Test
	public void stageHandlerGivesEachStageItsOwnListWhateverStringsTheParserHandsIn() throws Exception {
		Stages.getInstance().stages.clear();
		StageSaxHandler handler = new StageSaxHandler();
		AttributesImpl edges = new AttributesImpl();
		String[] names = { "top", "left", "right", "bottom" };
		for (int i = 0; i < names.length; i++) {
			// new String makes each name a distinct object, so the handler passes only if it
			// compares names by value. The values 1 to 4 go to top, left, right and bottom in
			// turn.
			edges.addAttribute("", new String(names[i]), new String(names[i]), "CDATA", "" + (i + 1));
		}
		for (int stage = 0; stage < 2; stage++) {
			handler.startElement("", "stage", "stage", new AttributesImpl());
			handler.startElement("", "error", "error", edges);
			handler.endElement("", "error", "error");
			handler.endElement("", "stage", "stage");
		}
		assertEquals(2, Stages.getInstance().stages.size());
		assertEquals(1, Stages.getInstance().stages.get(1).size());
		// RectF takes left, top, right, bottom, so left 2, top 1, right 3, bottom 4 match the
		// attributes above. A second list holding just one rectangle shows the second stage did
		// not append to the first.
		assertEquals(new RectF(2, 1, 3, 4), Stages.getInstance().stages.get(1).get(0));
	}

	@Test
	public void tapOnADifferenceScoresOnBothPicturesAndAnyOtherTapCosts() {
		start();
		Error first = MyImageView.errors.get(0);
		// A tap on iv2 counts for both pictures: it scores 10 and marks the shared error found.
		tap(main.iv2, first.coords.centerX(), first.coords.centerY());
		assertEquals(10, score());
		assertEquals(ErrorState.found, first.state);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(main.mpClick).getState());

		tap(main.iv1, first.coords.centerX(), first.coords.centerY());
		// Scoring falls from 10 to 0 over these two taps, and a find followed by one miss
		// elsewhere gives 5. So both a repeat tap on a found difference and a miss cost 5, and
		// both count as clicks.
		miss();
		assertEquals(0, score());
		assertEquals(2, main.clickCount);
	}

	@Test
	public void findingEveryDifferenceEndsTheRoundWithTheEndSound() {
		start();
		findAll();
		// Once every difference is found, the next button shows and the timer bar hides.
		assertEquals(View.VISIBLE, main.nextButton.getVisibility());
		assertEquals(View.INVISIBLE, main.timeBar.getVisibility());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(main.mpEnd).getState());
	}

	@Test
	public void tenMissesOrTheTimerEndTheRoundMarkingTheMissedAndEverySecondEndShowsAnAd() {
		start();
		// Nine misses leave the round open; the tenth ends it and marks the differences still not
		// found as missed.
		for (int i = 0; i < 9; i++) {
			miss();
		}
		assertEquals(View.GONE, main.nextButton.getVisibility());
		miss();
		assertEquals(View.VISIBLE, main.nextButton.getVisibility());
		assertEquals(ErrorState.missed, MyImageView.errors.get(0).state);
		// The first round end shows no interstitial; the second, reached here when the timer runs
		// out, does.
		assertFalse(logged("AdmediationInterstitial", "interstitial shown"));

		next();
		// Idling one second past maxTime lets the timer run out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(main.maxTime + 1));
		assertEquals(View.VISIBLE, main.nextButton.getVisibility());
		assertEquals(count("errors", "stage_id=?", "" + main.lastId), MyImageView.errors.size());
		assertEquals(ErrorState.missed, MyImageView.errors.get(0).state);
		assertTrue(logged("AdmediationInterstitial", "interstitial shown"));
	}

	@Test
	public void nextLoadsAnotherStageMarksThePlayedOneViewedAndAddsTheTimeBonus() {
		start();
		// Thirty seconds pass first, so the bonus is taken from a reduced time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		long played = main.lastId;
		findAll();
		// The bonus is currenTime / 6 + 1 in integer division; with currenTime at 60 it adds 11.
		int expected = score() + (int) (main.currenTime / 6 + 1);
		next();
		assertNotEquals(played, main.lastId);
		assertEquals(1, count("stages", "_id=? AND viewed=1", "" + played));
		assertEquals(expected, score());
		assertEquals(View.VISIBLE, main.timeBar.getVisibility());
		assertEquals(View.GONE, main.nextButton.getVisibility());
		assertEquals(ErrorState.notFound, MyImageView.errors.get(0).state);
	}

	private View openSettings() {
		main.findViewById(R.id.sett).performClick();
		idle();
		return main.settings.getView();
	}

	@Test
	public void settingsTurnSoundAndTimerOffAndSkipTakesTheRoundBack() {
		start();
		findFirstThenMiss();
		// One find (+10) and one miss (-5) give 5.
		assertEquals(5, score());

		// Unchecking the box stores false under "sound", and after that a miss creates no new
		// click player.
		openSettings().findViewById(R.id.sound).performClick();
		assertFalse(main.prefs.getBoolean("sound", true));
		MediaPlayer lastClick = main.mpClick;
		miss();
		assertSame(lastClick, main.mpClick);

		View time = main.settings.getView().findViewById(R.id.time);
		// The first tap hides the timer bar; the second is refused with a toast until the next
		// picture.
		time.performClick();
		assertEquals(View.INVISIBLE, main.timeBar.getVisibility());
		time.performClick();
		assertEquals("Timer can not be enabled again, untill the next picture!", ShadowToast.getTextOfLatestToast());

		long skipped = main.lastId;
		// Skipping takes back this round's 5 points and leaves neither a viewed stage nor a found
		// error in the provider.
		main.settings.getView().findViewById(R.id.skip).performClick();
		idle();
		assertEquals(0, score());
		assertNotEquals(skipped, main.lastId);
		assertEquals(0, count("stages", "viewed=1"));
		assertEquals(0, count("errors", "found=1"));
		assertEquals(View.VISIBLE, main.timeBar.getVisibility());
	}

	@Test
	public void settingsRebuiltWithTheActivityCloseAsTheyHaveLostTheirListeners() {
		start();
		openSettings();
		// Recreation restores the dialog fragment without its listeners, and
		// ListenerDialogFragment dismisses such a copy in onCreate.
		controller.recreate();
		idle();
		assertEquals(null, controller.get().getSupportFragmentManager().findFragmentByTag("settings"));
	}

	@Test
	public void helpShowsTheHelpTextAlsoAfterTheActivityIsRecreated() {
		start();
		main.findViewById(R.id.help).performClick();
		idle();
		assertEquals(main.getString(R.string.help_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		controller.recreate();
		idle();
		// The help dialog, unlike settings, is shown again after recreation.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(main.getString(R.string.help_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void leavingSavesTheRoundAndTheNextStartRestoresIt() {
		start();
		findFirstThenMiss();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		long stage = main.lastId;
		long timeLeft = main.currenTime;
		// Tearing the activity down lets it save the round; start then builds a new one through
		// the launcher.
		controller.pause().stop().destroy();

		start();
		assertEquals(stage, main.lastId);
		assertEquals(5, score());
		assertEquals(1, main.clickCount);
		assertEquals(ErrorState.found, MyImageView.errors.get(0).state);
		assertEquals(ErrorState.notFound, MyImageView.errors.get(1).state);
		// The restored time may have dropped by less than two seconds but never risen.
		assertTrue(main.currenTime <= timeLeft && main.currenTime > timeLeft - 2);

		// Nine more misses plus the one before the restart make ten, so the restored round ends,
		// and the ended state must also survive a restart.
		for (int i = 0; i < 9; i++) {
			miss();
		}
		controller.pause().stop().destroy();
		start();
		assertEquals(View.VISIBLE, main.nextButton.getVisibility());
		assertEquals(ErrorState.missed, MyImageView.errors.get(1).state);
	}

	@Test
	public void withNoStageLeftTheDoneDialogShowsTheScoreAndTheNextStartIsFresh() {
		start();
		for (int i = 0; i < 3; i++) {
			findAll();
			next();
		}
		// The test's maximum is 10 per error plus 20 per stage; e.g. 9 errors and 3 stages give
		// 150.
		int total = count("errors", null) * 10 + count("stages", null) * 20;
		// Float division, then truncation, e.g. 120 of 150 gives 80.
		int percent = (int) (score() * 100f / total);
		View done = main.doneDialog.getView();
		assertEquals("You scored " + score() + " points\nwhich is:", ((TextView) done.findViewById(R.id.done_text)).getText().toString());
		assertEquals(percent + " %", ((TextView) done.findViewById(R.id.done_percent)).getText().toString());
		// The progress bar is capped at 100, while the percent text is not.
		assertEquals(Math.min(percent, 100), ((android.widget.ProgressBar) done.findViewById(R.id.done_progress)).getProgress());

		// Closing finishes the game, and the next start shows 0 with no stage viewed, so the
		// progress has been reset.
		done.findViewById(R.id.done_close).performClick();
		assertTrue(main.isFinishing());
		controller.pause().stop().destroy();
		start();
		assertEquals("0", main.textScore.getText().toString());
		assertEquals(0, count("stages", "viewed=1"));
	}

	@Test
	public void backGoesToTheAdStandInThenClosesTheGame() {
		start();
		// Back is first reported to the ad code, which logs it, and the activity still finishes.
		main.onBackPressed();
		assertTrue(logged("Chartboost", "back pressed"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void callWithNoLiveActivityShowsAnAdOnTheLauncherFromTheSecondCallWhenOnline() {
		start();
		main.moveToNext();
		controller.pause().stop().destroy();
		// With the game destroyed, an ad can only go to the launcher, kept in
		// StrtActivity.context.
		AtEveryFiveActivity.call();
		// No ad on this call, one on the next.
		assertFalse(logged("AdmediationInterstitial", "interstitial shown"));
		AtEveryFiveActivity.call();
		assertTrue(logged("AdmediationInterstitial", "interstitial shown on StrtActivity"));

		ShadowLog.clear();
		Context app = RuntimeEnvironment.getApplication();
		// With no active network, checkInternetConnection returns false and this call shows no ad.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AtEveryFiveActivity.call();
		assertFalse(logged("AdmediationInterstitial", "interstitial shown"));
	}
}
