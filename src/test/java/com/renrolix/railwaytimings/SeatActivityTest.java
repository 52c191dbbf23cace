/*
 * Drives the seat screen against the local RailSites server. It picks a centre, waits for that
 * centre's trains, then picks a train, a class and a date through the picker dialog. Each search
 * must show only matching rows, and a search with the sites stopped must end in a toast.
 */
package com.renrolix.railwaytimings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SpinnerAdapter;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import railsites.RailSites;

public class SeatActivityTest extends SiteTestBase {

	@Test
	public void searchShowsTheSeatsOfTheCentreTrainClassAndDate() throws Exception {
		final SeatActivity seats = Robolectric.buildActivity(SeatActivity.class).setup().get();
		final Spinner trains = (Spinner) seats.findViewById(R.id.trname);
		// Picking a centre replaces the spinner's adapter, so the test waits for the adapter
		// object to change, not just for one to exist.
		final SpinnerAdapter defaults = trains.getAdapter();
		choose((Spinner) seats.findViewById(R.id.rsc), 3);
		waitFor(() -> trains.getAdapter() != defaults);
		// The site puts an All Trains option ahead of the centre's trains, so these four are that
		// option and three trains.
		assertEquals(4, trains.getAdapter().getCount());
		assertEquals("Jaffar Express", trains.getAdapter().getItem(3));

		choose(trains, 1);
		choose((Spinner) seats.findViewById(R.id.tclass), 5);
		EditText date = (EditText) seats.findViewById(R.id.rscdate);
		assertEquals("All Dates", date.getText().toString());
		date.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based: 11 is December, which the field shows as 24-12-2026.
		picker.updateDate(2026, 11, 24);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the date listener posted to the main looper before the field is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("24-12-2026", date.getText().toString());

		String khyber = pageAfter(() -> seats.findViewById(R.id.btnSearch).performClick(), seats);
		assertTrue(khyber, khyber.contains("<td>Khyber Mail</td><td>2026-12-24</td><td>EC</td><td>48</td>"));
		// Rows must match centre, date, train and class, so another train or the 27th must not
		// appear.
		assertFalse(khyber, khyber.contains("Tezgam") || khyber.contains("2026-12-27"));
		assertEquals(View.GONE, seats.findViewById(R.id.headerLayout).getVisibility());

		seats.findViewById(R.id.btnChange).performClick();
		choose(trains, 2);
		// Tezgam's seat count differs from Khyber Mail's (60 against 48), so pageAfter sees a new
		// page.
		String tezgam = pageAfter(() -> seats.findViewById(R.id.btnSearch).performClick(), seats);
		assertTrue(tezgam, tezgam.contains("<td>Tezgam</td><td>2026-12-24</td><td>EC</td><td>60</td>"));
		assertFalse(tezgam, tezgam.contains("Khyber Mail"));

		RailSites.stop();
		seats.findViewById(R.id.btnChange).performClick();
		seats.findViewById(R.id.btnSearch).performClick();
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Could not get data"));
	}
}
