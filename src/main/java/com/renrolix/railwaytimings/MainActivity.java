package com.renrolix.railwaytimings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Home screen: one button for each of the app's screens.
 */
public class MainActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		open(R.id.btnTrains, TrainListActivity.class);
		open(R.id.btnStations, StationActivity.class);
		open(R.id.btnFares, FareActivity.class);
		open(R.id.btnSeats, SeatActivity.class);
	}

	// The button with this id starts the given screen.
	private void open(int button, final Class<?> screen) {
		findViewById(button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, screen));
			}
		});
	}
}
