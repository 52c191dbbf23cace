/*
 * Fetches and shows the timing table of one train. onCreate reads the train value and page address
 * from the intent and loads the ads. It then posts the train value as a form to that address with
 * AsyncHttpClient, keeping cookies in a persistent store. The success callback parses the reply
 * with Jsoup, keeps the first table with class maintext, widens it to the screen and loads it into
 * the WebView. A failure and a missing table both end in a message dialog. The network work
 * happens in the client's callbacks, so onCreate returns before the table arrives.
 */
package com.renrolix.railwaytimings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Random;

import org.apache.http.Header;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class TrainTiming extends Activity {
	/** Called when the activity is first created. */
	WebView mWebView;

	private PersistentCookieStore mCookieStore;
	private AsyncHttpClient post_client;
	private InterstitialAd interstitial;
	final Activity activity = this;
	private static final String LOG_TAG = "Interstitial";
	public String value;
	public String url;
	private Button btnSearch;

	@SuppressWarnings("static-access")
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must run before setContentView, because window features cannot be
		// requested once content is added; it enables the title-bar progress that
		// onProgressChanged drives.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train);
		btnSearch = (Button) findViewById(R.id.btnSearch);

		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(false);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int progress) {
				activity.setTitle("Loading...");
				// Scales WebView progress from 0 to 100 up to the bar's 0 to 10000, so a progress
				// of 100 fills the bar.
				activity.setProgress(progress * 100);
				if (progress == 100) {
					activity.setTitle(R.string.app_name);
				}
			}
		});

		/* Read the train value and form URL passed in the intent */
		final Bundle b = getIntent().getExtras();
		// A missing extras bundle or url throws inside this try; the error is only logged, and url
		// keeps whatever it held for the post below.
		try {
			value = b.getString("value");
			url = b.getString("url");
			// The list screen sends an address without "Search.php", so for that address the
			// replace returns the string unchanged.
			url = url.replace("Search.php", "TrainTiming.php");
		} catch (Exception e) {
			Log.e("error", e.getMessage());
		}

		final AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// nextInt(3) yields 0, 1 or 2, so the interstitial is created on about one launch in
		// three.
		int random_int = new Random().nextInt(3);
		if (random_int == 1) {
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
		}

		post_client = new AsyncHttpClient();
		// Cookies the server sets are kept in this store and sent back on later requests from this
		// client.
		mCookieStore = new PersistentCookieStore(getApplicationContext());
		post_client.setCookieStore(mCookieStore);

		// Show Progress Dialog
		final ProgressDialog progressDialog = ProgressDialog.show(this,
				"Please wait ...",
				"Kindly wait while Train Schedule is being Retrieved ,  ...",
				true);

		// Enter Our Post Request Parameters
		RequestParams params = new RequestParams();
		// value is the option value chosen in the train list; timings is sent as a fixed second
		// field.
		params.put("train", value);
		params.put("timings", "See+Timings");

		// Make Http call...
		post_client.addHeader("Referer", "http://www.pakrail.com/traintimings.php");
		post_client.addHeader("User-Agent", 
				"Mozilla/5.0 (Windows NT 6.3; WOW64; rv:37.0) Gecko/20100101 Firefox/37.0");
		post_client.addHeader("Content-Type", "application/x-www-form-urlencoded");
		post_client
				.post(url,
						params, new TextHttpResponseHandler() {
							// Runs after either success or failure, so the wait dialog closes in
							// both cases.
							public void onFinish() {
								progressDialog.dismiss();
							};

							@Override
							public void onFailure(int i, Header[] th,
									String s, Throwable e) {
								// Rendered through Html.fromHtml, so the <br> splits the message
								// into two lines.
								dialog("Make sure you are connected to Internet<br>Or Try again in few minutes, as Server might be down");
							}

							@Override
							public void onSuccess(int code, Header[] head,
									String response) {
								// Concatenating with "" turns a null body into the text "null", so
								// parsing does not throw, and the table check below then finds no
								// table.
								Document doc = Jsoup.parse(
										"" + response,
										"UTF-8");

								Log.e("html", doc.html());
								Elements select = doc.select("table[class=maintext]");
								Log.e("select", select.html());
								// Takes the inner HTML of the first maintext table only; a page
								// without one, as for a placeholder option, gets a message.
								if (select.isEmpty()) {
									dialog("No timings were found for this train<br>Pick another train or try again");
									return;
								}
								// The empty check above ensures that index 0 exists.
								String table = select.get(0).html();
								Log.e("table", table);
								// width="724" becomes width="100%" and fits the screen.
								table = table.replace("=\"724\"", "=\"100%\"");
								progressDialog.dismiss();
								// The markup is loaded as data with no base URL.
								mWebView.loadDataWithBaseURL(null, table,
										"text/html", "UTF-8", null);

								final AlertDialog alertDialog = new AlertDialog.Builder(
										TrainTiming.this).create();
								alertDialog.setTitle("Connection Error");
								alertDialog.setMessage("Make Sure Internet is connected");
								// Attached after the load starts; page errors the WebView reports
								// from then on show the connection alert.
								mWebView.setWebViewClient(new CurrentWebViewClient(
										TrainTiming.this.activity) {
									@Override
									public void onReceivedError(WebView view,
											int errorCode,
											String description,
											String failingUrl) {
										alertDialog.show();
									}
								});
							}
						});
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
	 * Shows an HTML message with an OK button that only closes the dialog; both the network
	 * failure and the missing-table case use it.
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
	 * Keeps the context and overrides nothing; onSuccess subclasses it to add onReceivedError.
	 */
	public class CurrentWebViewClient extends WebViewClient {
		private Context mContext;

		public CurrentWebViewClient(Context context) {
			this.mContext = context;
		}

	}

}
