/*
 * Builds the launcher, takes the intent it started and builds MainActivity from it, the same path
 * a user takes. It then prints the score, the two picture names, the number of differences and
 * whether the timer bar and next button show. It asserts nothing, so it fails only if startup
 * throws.
 */
package com.galnero.the.difference.picture.sa;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game from its launcher under Robolectric and prints its first screen:
 * mvn -q test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	@Test
	public void firstScreen() {
		StrtActivity strt = Robolectric.buildActivity(StrtActivity.class).setup().get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(strt).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Score: " + main.textScore.getText());
		System.out.println("Pictures: " + main.image1Text + ", " + main.image2Text);
		System.out.println("Differences to find: " + MyImageView.errors.size());
		System.out.println("Timer bar visible: " + (main.timeBar.getVisibility() == View.VISIBLE));
		System.out.println("Next button visible: " + (main.nextButton.getVisibility() == View.VISIBLE));
	}
}
