/*
 * Drives LogoAdUtils.checkLink against a local LogoAdServer under Robolectric. It checks what
 * lands in the default shared preferences under slot 2 and what the listener receives. The request
 * task runs on a paused executor, so the test decides when it runs. The main looper is then idled
 * in a loop until the listener fires or the wait runs out.
 */
package com.calmedex.imagebuttonadd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.calmedex.adserver.LogoAdServer;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class LogoAdTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	private final PausedExecutorService executor = new PausedExecutorService();
	/**
	 * Each listener call appends one entry of link, bitmap and show flag; the tests count these
	 * entries.
	 */
	private final List<Object[]> heard = new ArrayList<Object[]>();
	private final LogoAdUtils.LogoLoadingListener listener = new LogoAdUtils.LogoLoadingListener() {
		@Override
		public void onLoadingComplete(String link, Bitmap image, int show) {
			heard.add(new Object[] { link, image, show });
		}
	};

	private static int freePort() throws Exception {
		// Binding port 0 makes the system pick a free port, which is then released. The first test
		// starts the server on it, and the second leaves it unbound so the connection fails.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	/** Runs the request task, then waits until the listener hears or the wait is over. */
	private void checkLink(int port, long waitMillis) throws Exception {
		// Sends AsyncTask work to the paused executor, where it waits until runAll.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		LogoAdUtils.getInstance().initiateLoader(context);
		LogoAdUtils.getInstance().checkLink(context, "http://127.0.0.1:" + port + "/logo", listener, 2);
		executor.runAll();
		long end = System.currentTimeMillis() + waitMillis;
		// The loop body runs at least once, so posted main-thread work is drained even with a
		// short wait. Idling and sleeping in turn lets results that arrive later from other
		// threads still reach the listener before the deadline.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		} while (heard.isEmpty() && System.currentTimeMillis() < end);
	}

	@After
	public void tearDown() {
		executor.shutdown();
	}

	@Test
	public void checkLinkStoresTheReplyAndHandsTheLogoToTheListener() throws Exception {
		int port = freePort();
		LogoAdServer server = new LogoAdServer(port);
		server.start();
		try {
			checkLink(port, 20000);
		} finally {
			server.stop();
		}
		String base = "http://127.0.0.1:" + port;
		assertEquals(base + "/logo.png", prefs.getString("buttonlogo_img2", ""));
		assertEquals(base + "/click", prefs.getString("buttonlogo_link2", ""));
		assertEquals(1, prefs.getInt("buttonlogo_show2", 0));
		assertEquals(1, heard.size());
		assertEquals(base + "/click", heard.get(0)[0]);
		Bitmap image = (Bitmap) heard.get(0)[1];
		assertEquals(LogoAdServer.LOGO_WIDTH + "x" + LogoAdServer.LOGO_HEIGHT, image.getWidth() + "x" + image.getHeight());
		assertEquals(1, heard.get(0)[2]);
	}

	@Test
	public void anUnreachableServerChangesNothing() throws Exception {
		// Seeds old values so that the test shows a failed request leaves them in place rather
		// than clearing them.
		prefs.edit().putString("buttonlogo_link2", "old link").putInt("buttonlogo_show2", 0).commit();
		// One second is enough here, since nothing is expected to arrive.
		checkLink(freePort(), 1000);
		assertEquals("", prefs.getString("buttonlogo_img2", ""));
		assertEquals("old link", prefs.getString("buttonlogo_link2", ""));
		assertEquals(0, prefs.getInt("buttonlogo_show2", 1));
		assertTrue(heard.isEmpty());
	}
}
