/*
 * Drives the fare screen against the local RailSites server. The train spinner fills from the
 * site. A search sends the chosen train and class, shows the fare table in the WebView, hides the
 * search header and shows the change button, which brings the header back. With the sites stopped,
 * both loading trains and searching end in a toast.
 */
package com.renrolix.railwaytimings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import railsites.RailSites;

public class FareActivityTest extends SiteTestBase {

	@Test
	public void searchShowsTheFareOfTheChosenTrainAndClass() throws Exception {
		final FareActivity fares = Robolectric.buildActivity(FareActivity.class).setup().get();
		final Spinner trains = (Spinner) fares.findViewById(R.id.trname);
		waitFor(() -> trains.getAdapter() != null);
		// The site lists each train once, in data-file order, so index 1 is the second train row.
		assertEquals(4, trains.getAdapter().getCount());
		assertEquals("Tezgam", trains.getAdapter().getItem(1));
		final View header = fares.findViewById(R.id.headerLayout);
		final View change = fares.findViewById(R.id.btnChange);

		choose(trains, 1);
		choose((Spinner) fares.findViewById(R.id.tclass), 1);
		// pageAfter waits for a page unlike the last one, so each search here must give a
		// different table or the wait times out.
		String economy = pageAfter(() -> fares.findViewById(R.id.btnSearch).performClick(), fares);
		assertTrue(economy, economy.contains("<td>Tezgam</td><td>1600</td>"));
		assertEquals(View.GONE, header.getVisibility());
		assertEquals(View.VISIBLE, change.getVisibility());

		change.performClick();
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals(View.GONE, change.getVisibility());
		// Class 0 gives a different fare (5125 against 1600), which lets the second pageAfter tell
		// the new page from the old.
		choose((Spinner) fares.findViewById(R.id.tclass), 0);
		String sleeper = pageAfter(() -> fares.findViewById(R.id.btnSearch).performClick(), fares);
		assertTrue(sleeper, sleeper.contains("<td>Tezgam</td><td>5125</td>"));

		RailSites.stop();
		change.performClick();
		fares.findViewById(R.id.btnSearch).performClick();
		// String.valueOf keeps the check from throwing while no toast has been shown yet and the
		// text is still null.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Could not get data"));
	}

	@Test
	public void withTheSiteDownNoTrainsLoadAndSearchFails() throws Exception {
		// Stopped before the screen is built, so its first train load already fails.
		RailSites.stop();
		FareActivity fares = Robolectric.buildActivity(FareActivity.class).setup().get();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Coule not retreive trains"));

		fares.findViewById(R.id.btnSearch).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Could not get data"));
		// A failed search leaves the header in place.
		assertEquals(View.VISIBLE, fares.findViewById(R.id.headerLayout).getVisibility());
	}
}
