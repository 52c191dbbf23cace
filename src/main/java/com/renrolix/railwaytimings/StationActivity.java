/*
 * Shows the tables from one station's page inside a WebView, with the station picked from a fixed
 * spinner. The spinner's listener turns the chosen index into a lowercase page address in the url
 * field. Either a later selection or the search button then starts a JsoupFinal task. That task
 * shows a progress dialog, downloads the page off the UI thread, keeps only the tables with id
 * AutoNumber1 and hands their HTML to the WebView. A toast appears when nothing came back. A
 * banner ad, and on some launches an interstitial ad, load at start.
 */
package com.renrolix.railwaytimings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class StationActivity extends Activity implements View.OnClickListener {
	private EditText rscDateText;
	private DatePickerDialog fromDatePickerDialog;
	private Button btnSearch;
	DateFormat dateFormat;
	DateFormat dateFormat_TextEdit;
	ListView listview;
	LinearLayout header;
	ProgressDialog mProgressDialog;
	TrainListActivityAdapter adapter;
	ArrayList<HashMap<String, String>> arraylist;
	WebView mWebView;
	/**
	 * Last HTML handed to the WebView; it is replaced each time a fetch finishes.
	 */
	String html = "";
	/**
	 * Address fetched by the next JsoupFinal run; each spinner selection sets it, and the
	 * background thread reads it.
	 */
	String url = "";
	public String value;
	Spinner station;
	String station_selected = "";
	List<String> stationText = new ArrayList<String>();
	List<String> stationValue = new ArrayList<String>();
	/**
	 * Stays true until the spinner's first selection callback has run, so that callback only sets
	 * url and does not fetch.
	 */
	boolean first = true;
	final Activity activity = this;

	private InterstitialAd interstitial;
	private static final String LOG_TAG = "Interstitial";

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		header = (LinearLayout) findViewById(R.id.headerLayout);


		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(false);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int progress) {
				activity.setTitle("Loading...");
				// WebView progress runs from 0 to 100, while the activity progress bar runs from 0
				// to 10000, so a progress of 100 becomes 10000, a full bar.
				activity.setProgress(progress * 100);
				if (progress == 100) {
					activity.setTitle(R.string.app_name);
				}
			}
		});

		final AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// nextInt(2) returns 0 or 1, so the interstitial is created on about half of the launches.
		int random_int = new Random().nextInt(2);
		if (random_int == 1) {
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

			interstitial.loadAd(adRequest);

			interstitial.setAdListener(new AdListener() {
				public void onAdLoaded() {
					Log.d(LOG_TAG, "onAdLoaded");
					// The interstitial is shown as soon as it has loaded, over whatever screen is
					// up at that moment.
					if (interstitial.isLoaded()) {
						interstitial.show();
					}

				}

				public void onAdFailedToLoad(int errorCode) {
				}
			});
		}

		station = (Spinner) findViewById(R.id.station);
		/* Station names and their page names for the spinner */

		stationText = new ArrayList<String>();
		// stationText and stationValue are parallel lists: the name at an index has its page name
		// at the same index, so a new station must be added to both at the same position.
		stationText.add("Select Station");
		stationText.add("Lahore");
		stationText.add("Karachi");
		stationText.add("Peshawar");
		stationText.add("Quetta");
		stationText.add("Rawalpindi");
		stationText.add("Faisalabad");
		stationText.add("Multan");
		stationText.add("Hyderabad");
		stationText.add("Bahawalpur");
		stationText.add("Sahiwal");
		stationText.add("Gujrat");
		stationText.add("Gujranwala");
		stationText.add("Raiwind");
		stationText.add("Sarghodha");
		stationText.add("Sialkot");
		stationText.add("Sukkur");
		stationText.add("Nowshera");
		stationValue = new ArrayList<String>();
		// Index 0 is the prompt entry, so its page name is empty and url becomes just the site
		// root.
		stationValue.add("");
		stationValue.add("lahore.html");
		stationValue.add("Karachi.html");
		stationValue.add("Peshawar.html");
		stationValue.add("Quetta.html");
		stationValue.add("Rawalpindi.html");
		stationValue.add("Faisalabad.html");
		stationValue.add("Multan.html");
		stationValue.add("Hyderabad.html");
		stationValue.add("Bahawalpur.html");
		stationValue.add("Sahiwal.html");
		stationValue.add("Gujrat.html");
		stationValue.add("Gujranwala.html");
		stationValue.add("Raiwind.html");
		stationValue.add("Sarghodha.html");
		stationValue.add("Sialkot.html");
		stationValue.add("Sukkur.html");
		stationValue.add("Nowshera.html");

		ArrayAdapter<String> stationAdapter = new ArrayAdapter<String>(
				StationActivity.this, android.R.layout.simple_spinner_item,
				stationText);
		stationAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		station.setAdapter(stationAdapter);
		station.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// Position 2, for example, appends "Karachi.html", and the lowercase step below
				// turns the whole address into one ending in "karachi.html".
				url = "http://www.railpk.com/" + stationValue.get(position);
				url = url.toLowerCase();
				// The spinner reports its initial selection once during setup; skipping that call
				// keeps the activity from fetching the prompt entry at start.
				if (first) { // launch if only user changes the URL then first
								// time avoid calling the task.
				} else {

					// The prompt at position 0 never triggers a fetch from the spinner.
					if (position > 0) {
						new JsoupFinal().execute();
					}
				}
				first = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		/**
		 * Next Button Click Event
		 * */

		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fetches whatever url holds at this moment, including the root address left by
				// the prompt entry.
				new JsoupFinal().execute();
			}
		});

	}

	@Override
	public void onClick(View view) {
		// Shows the date picker only when the clicked view is rscDateText.
		if (view == rscDateText) {
			fromDatePickerDialog.show();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and if there's history
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		// If it wasn't the Back key or there's no web page history, bubble up
		// to the default
		// system behavior (probably exit the activity)
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The message goes through Html.fromHtml, so markup such as <br> renders as line breaks; the
	 * OK button only closes the dialog.
	 */
	private void dialog(String message) {
		new AlertDialog.Builder(this)
				.setTitle("Message")
				.setMessage(Html.fromHtml(message))
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
	}

	/**
	 * Keeps the context it was built with and overrides nothing; onPostExecute subclasses it
	 * anonymously to add error handling.
	 */
	public class CurrentWebViewClient extends WebViewClient {
		private Context mContext;

		public CurrentWebViewClient(Context context) {
			this.mContext = context;
		}

	}

	/**
	 * Each search uses a new instance. onPreExecute and onPostExecute run on the UI thread and
	 * doInBackground on a worker thread, so only the background step touches the network.
	 */
	private class JsoupFinal extends AsyncTask<Void, Void, Void> {
		// This fetch's own tables, so another search started meanwhile doesn't mix into them.
		String tables = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Create a progressdialog
			mProgressDialog = new ProgressDialog(StationActivity.this);
			// Set progressdialog title
			mProgressDialog.setTitle("Loading");
			// Set progressdialog message
			mProgressDialog.setMessage("Getting Stations Information");
			mProgressDialog.setIndeterminate(false);
			// Show progressdialog
			mProgressDialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// Exceptions from connecting or parsing are caught below and only printed, which
				// leaves tables with whatever was appended before the failure.
				Document doc = Jsoup.connect(url).get();

				// Only tables whose id is AutoNumber1 are kept; if the page has none, tables stays
				// empty.
				Elements timingTables = doc.select("table[id=AutoNumber1]");
				
				for (Element table : timingTables) {
					// Appending an Element uses its toString, which is its outer HTML, so each
					// table keeps its own tag and attributes.
					tables = tables + table;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Copied into html so the activity keeps the last result after the task ends.
			html = tables;
			mProgressDialog.dismiss();
			// The markup is loaded as data with no base URL.
			mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		
			/* Show an error dialog if the WebView fails to load */
			final AlertDialog alertDialog = new AlertDialog.Builder(
					StationActivity.this).create();
			alertDialog.setTitle("Connection Error");
			alertDialog.setMessage("Make Sure Internet is Connected");
			// The client is replaced on every fetch, and page errors the WebView reports after
			// this point show the connection alert.
			mWebView.setWebViewClient(new CurrentWebViewClient(
					StationActivity.this.activity) {
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					alertDialog.show();
				}
			});
			// A fetch that appended no table, whether from a failure or a page without a matching
			// table, gets a toast on top of the blank WebView.
			if (html == "") {
				Toast.makeText(
						getApplicationContext(),
						"Coule not retreive data, Retry again and make sure internet is connected ",
						Toast.LENGTH_LONG).show();
			}

		}
	}
}
