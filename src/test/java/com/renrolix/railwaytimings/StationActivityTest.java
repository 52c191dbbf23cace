/*
 * Checks that picking a station loads that station's timetable from the railpk site. It also
 * checks that a search with no station picked ends in a toast.
 */
package com.renrolix.railwaytimings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StationActivityTest extends SiteTestBase {

	@Test
	public void choosingAStationShowsItsTimetable() throws Exception {
		final StationActivity stations = Robolectric.buildActivity(StationActivity.class).setup().get();
		final Spinner station = (Spinner) stations.findViewById(R.id.station);

		// Choosing a station alone loads its page, with no search click.
		String lahore = pageAfter(() -> choose(station, 1), stations);
		assertTrue(lahore, lahore.startsWith("<table id=\"AutoNumber1\""));
		assertTrue(lahore, lahore.contains("<td>Tezgam (7UP)</td><td>10:25</td><td>10:55</td>"));

		// The site builds each station page from the stop rows for that station, so only trains
		// stopping at Sahiwal are listed.
		String sahiwal = pageAfter(() -> choose(station, 10), stations);
		assertTrue(sahiwal, sahiwal.contains("<th>Sahiwal</th>"));
		assertTrue(sahiwal, sahiwal.contains("<td>Khyber Mail (1UP)</td><td>16:05</td><td>16:08</td>"));
		assertFalse(sahiwal, sahiwal.contains("Tezgam"));
	}

	@Test
	public void searchWithNoStationChosenShowsTheToast() throws Exception {
		StationActivity stations = Robolectric.buildActivity(StationActivity.class).setup().get();
		// Position 0 is still selected, so the search ends in the toast instead of a timetable.
		stations.findViewById(R.id.btnSearch).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Coule not retreive data"));
	}
}
