package com.renrolix.railwaytimings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class TrainTimingTest extends SiteTestBase {

	/** Taps the list's row at position and returns what the TrainTiming it opens shows. */
	private static String timingsOfRow(TrainListActivity list, int position) throws Exception {
		ListView listview = (ListView) list.findViewById(R.id.listview);
		listview.getAdapter().getView(position, null, listview).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(TrainTiming.class.getName(), next.getComponent().getClassName());
		final TrainTiming timing = Robolectric.buildActivity(TrainTiming.class, next).setup().get();
		waitFor(() -> page(timing) != null);
		return page(timing);
	}

	@Test
	public void listShowsTheTrainsAndEachRowShowsItsTimings() throws Exception {
		final TrainListActivity list = Robolectric.buildActivity(TrainListActivity.class).setup().get();
		final ListView listview = (ListView) list.findViewById(R.id.listview);
		waitFor(() -> listview.getAdapter() != null);
		assertEquals(4, listview.getAdapter().getCount());

		String khyber = timingsOfRow(list, 0);
		assertTrue(khyber, khyber.contains("Khyber Mail") && khyber.contains("<td>Sahiwal</td><td>16:05</td><td>16:08</td>"));
		assertTrue(khyber, khyber.contains("width=\"100%\""));
		String tezgam = timingsOfRow(list, 1);
		assertTrue(tezgam, tezgam.contains("Tezgam") && tezgam.contains("<td>Gujranwala</td><td>12:15</td>"));
		assertNotEquals(khyber, tezgam);
	}

	/** Opens TrainTiming on the value posted to the timings form and returns the message of the dialog it shows. */
	private static String messageFor(String value) throws Exception {
		Intent intent = new Intent().putExtra("url", "http://www.pakrail.com/traintimings.php").putExtra("value", value);
		Robolectric.buildActivity(TrainTiming.class, intent).setup();
		// The progress dialog is an AlertDialog too; wait for the one that replaces it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void aFailedPostOrAPageWithoutTimingsShowsADialog() throws Exception {
		assertTrue(messageFor("0UP").startsWith("Make sure you are connected to Internet"));
		// A placeholder option posts an empty value, and the form comes back without a timing table.
		assertTrue(messageFor("").startsWith("No timings"));
	}
}
