package com.renrolix.railwaytimings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Spinner;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import railsites.RailSites;

/**
 * Screens under test read the stand-in sites; their AsyncTasks and the loopj client answer on real
 * threads and post back to the main looper. Each test starts with the sites up, so one that takes
 * them down needn't bring them back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SiteTestBase {

	@Before
	public void startSites() throws Exception {
		RailSites.start();
	}

	/** Runs the main looper until done holds, for at most ten seconds. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Picks the spinner's item at position, as a user's tap does. */
	static void choose(Spinner spinner, int position) {
		spinner.setSelection(position, false);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the screen's WebView was given last, without the space between tags; null before any page. */
	static String page(Activity screen) {
		ShadowWebView.LoadDataWithBaseURL last = shadowOf((WebView) screen.findViewById(R.id.webView))
				.getLastLoadDataWithBaseURL();
		return last == null ? null : last.data.replaceAll(">\\s+<", "><");
	}

	/** Does the action and waits for the screen's WebView to be given a page it did not show before. */
	static String pageAfter(Runnable action, final Activity screen) throws InterruptedException {
		final String before = page(screen);
		action.run();
		waitFor(() -> page(screen) != null && !page(screen).equals(before));
		return page(screen);
	}
}
