/*
 * Builds the list of trains from the option entries of the train selector on the timings page and
 * shows them in a ListView through TrainListActivityAdapter. onCreate loads the ads and starts one
 * JsoupListView task. The task's background step fills arraylist with maps holding name, value and
 * url. Its UI-thread finish binds the adapter, closes the progress dialog and shows a toast when
 * the list is empty. Tapping a row is handled by the adapter, which opens TrainTiming.
 */
package com.renrolix.railwaytimings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TrainListActivity extends Activity {

	// Declare Variables
	ListView listview;

	ProgressDialog mProgressDialog;
	/**
	 * Replaced by a new list on each task run; each map has the keys name, value and url.
	 */
	ArrayList<HashMap<String, String>> arraylist;
	public String url;
	TrainListActivityAdapter adapter;

	private InterstitialAd interstitial;
	private static final String LOG_TAG = "Interstitial";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_main);

		final AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// The interstitial is created on every launch of this screen and shown as soon as it
		// loads.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		interstitial.loadAd(adRequest);
		interstitial.setAdListener(new AdListener() {
			public void onAdLoaded() {
				Log.d(LOG_TAG, "onAdLoaded");
				if (interstitial.isLoaded()) {
					interstitial.show();
				}
			}

			public void onAdFailedToLoad(int errorCode) {
			}
		});

		// Load the list of trains
		new JsoupListView().execute();
	}

	// Loads the list of trains from the timings page
	private class JsoupListView extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Create a progressdialog
			mProgressDialog = new ProgressDialog(TrainListActivity.this);
			// Set progressdialog title
			mProgressDialog.setTitle("Loading");
			// Set progressdialog message
			mProgressDialog.setMessage("Getting Trains List.....");
			mProgressDialog.setIndeterminate(false);
			// Show progressdialog
			mProgressDialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {
			// Create an array to populate the data
			arraylist = new ArrayList<HashMap<String, String>>();
			try {
				// Connect to the Website URL
				Document doc = Jsoup
						.connect("http://www.pakrail.com/traintimings.php")
						.get();
				Log.e("doc", doc.html());
				// Only select elements named train are read, and every option inside them becomes
				// a row, including any placeholder option.
				Elements selects = doc.select("select[name=train]");
				for (Element select : selects) {
					Log.e("select", select.html());
					Elements rows = select.select("option");
					for (Element row : rows) {
						Log.e("option", row.html());

						HashMap<String, String> map = new HashMap<String, String>();
						Log.d("name", row.text());
						String name = row.text();
						// The option's value attribute is what TrainTiming later posts as the
						// train field.
						String value = row.attr("value");

						// Set the values
						map.put("name", name);
						map.put("value", value);
						// Every row carries the same page address, which TrainTiming uses as the
						// target of its post.
						map.put("url", "http://www.pakrail.com/traintimings.php");
						arraylist.add(map);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Locate the listview in listview_main.xml
			listview = (ListView) findViewById(R.id.listview);
			// Pass the results into TrainListActivityAdapter.java
			adapter = new TrainListActivityAdapter(TrainListActivity.this,
					arraylist);
			// Binds the Adapter to the ListView
			listview.setAdapter(adapter);
			// Close the progressdialog
			mProgressDialog.dismiss();
			// The list is empty after a failed fetch or when the page has no train selector.
			if (arraylist.isEmpty()) {
				Toast.makeText(getApplicationContext(), "Could not get trains, Retry again and make sure internet is connected ", Toast.LENGTH_LONG).show();
			}
		}
	}
}
