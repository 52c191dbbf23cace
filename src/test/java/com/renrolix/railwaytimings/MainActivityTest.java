/*
 * Clicks each home button in turn and checks that the matching screen was started.
 */
package com.renrolix.railwaytimings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void eachHomeButtonStartsItsScreen() {
		Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] buttons = { R.id.btnTrains, R.id.btnStations, R.id.btnFares, R.id.btnSeats };
		Class<?>[] screens = { TrainListActivity.class, StationActivity.class, FareActivity.class,
				SeatActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// start caused by its own click.
			assertEquals(screens[i].getName(),
					shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
