/*
 * Fetches a train list from a fare web page, lets the user pick a train and a class, posts both
 * choices back to get a fare table, and shows it in a WebView. onCreate sets up the views, the ads
 * and the fixed class spinner, then starts JsoupSpinner, which fills trnameText and trnameValue in
 * the background and attaches them to the train spinner. The spinner listeners copy the chosen
 * codes into trname_selected and tclass_selected, and JsoupFinal reads these when the search
 * button is pressed. JsoupFinal posts the codes, cleans and edits the returned page into the
 * shared html field, loads it into the WebView and swaps the search header for the change button.
 * Both tasks share the single mProgressDialog field.
 */
package com.renrolix.railwaytimings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

public class FareActivity extends Activity implements View.OnClickListener {

    private static final String LOG_TAG = "Interstitial";
    ArrayList<HashMap<String, String>> arraylist;
    WebView mWebView;
    ProgressDialog mProgressDialog;
    /**
     * Holds the cleaned fare page. JsoupFinal writes it in the background and edits it on the UI
     * thread, and an empty string marks a failed fetch.
     */
    String html = "";
    Spinner trname; // Spinner Dropdown
    Spinner tclass; // Spinner Dropdown
    public String value;
    /**
     * Form code of the chosen train, taken from trnameValue at the spinner position; it stays
     * empty until the train list has loaded and a selection is reported.
     */
    String trname_selected = "";
    String tclass_selected = "";
    LinearLayout header;
    /**
     * trnameText and trnameValue are parallel: index i of each holds the label and the form value
     * of the same option, so one spinner position indexes both. The tclass pair follows the same
     * rule.
     */
    List<String> trnameText = new ArrayList<String>(); //Array list of Spinner Contents
    List<String> trnameValue = new ArrayList<String>(); //Array list of Spinner Values
    List<String> tclassText = new ArrayList<String>(); //Array list of Spinner Contents
    List<String> tclassValue = new ArrayList<String>(); //Array list of Spinner Values
    /**
     * Alias for the activity, used inside anonymous classes, where this would mean the anonymous
     * object.
     */
    final Activity activity = this; //for webview
    private Button btnSearch;
    private Button btnChange;
    private InterstitialAd interstitial;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fare);

        btnSearch = (Button) findViewById(R.id.btnSearch);
        btnChange = (Button) findViewById(R.id.btnChange);
        header = (LinearLayout) findViewById(R.id.headerLayout);

        mWebView = (WebView) findViewById(R.id.webView);
        //Enabling JavaScript on Web Browser
        mWebView.getSettings().setJavaScriptEnabled(true);
        // show zoom controls
        mWebView.getSettings().setBuiltInZoomControls(true);
        // Set utf-8 encoding
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");

        //setting progress bar
        mWebView.setWebChromeClient(new WebChromeClient() {
            // The WebView reports progress from 0 to 100, and it is multiplied by 100 to fit the 0
            // to 10000 range of setProgress, so 45 becomes 4500. The title goes back to the app
            // name only at 100.
            public void onProgressChanged(WebView view, int progress) {
                activity.setTitle("Loading...");
                activity.setProgress(progress * 100);
                if (progress == 100)
                    activity.setTitle(R.string.app_name);
            }
        });


        // Loading AD

        // Look up the AdView as a resource and load a request.
        AdView adView = (AdView) this.findViewById(R.id.adView);
        // The same request object is reused for the interstitial below.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Toggle for Admob Interstitial Ad
        // nextInt(2) returns 0 or 1, so the interstitial is requested on about half of the screen
        // openings.
        int toggle = new Random().nextInt(2);
        if (toggle == 1) {
            interstitial = new InterstitialAd(this);
            // Defining the interstitial ad unit id to AdMob
            interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            interstitial.loadAd(adRequest);
            // The interstitial is shown as soon as it finishes loading, over whatever the screen
            // is showing at that moment.
            interstitial.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    Log.d(LOG_TAG, "onAdLoaded");
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            });
        }

        // defin spinners
        trname = (Spinner) findViewById(R.id.trname);
        tclass = (Spinner) findViewById(R.id.tclass);

        // Application of the Array to the Spinner
        tclassText = new ArrayList<String>(); //Array list of Spinner Contents
        // Labels and codes pair by index: AC Sleeper is 1, Economy is 5 and Business Class is 6.
        tclassText.add("AC Sleeper");
        tclassText.add("Economy");
        tclassText.add("Business Class");

        tclassValue = new ArrayList<String>(); //Array list of Spinner Values
        tclassValue.add("1");
        tclassValue.add("5");
        tclassValue.add("6");

        ArrayAdapter<String> tclassAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tclassText);
        tclassAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tclass.setAdapter(tclassAdapter);

        // Spinner item selection Listener
        trname.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The position indexes trnameValue because the adapter wraps trnameText, which was
                // filled in the same order.
                trname_selected = trnameValue.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        tclass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // For example, choosing Economy gives position 1, so the posted class code is "5".
                tclass_selected = tclassValue.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        //perform getHTML on search button click
        btnSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new task is created for each click, because an AsyncTask instance can be
                // executed only once.
                new JsoupFinal().execute();
            }
        });

        //show the search header again on change button click
        btnChange.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Brings the spinners and search button back so the user can change the train or
                // class after a result has hidden them.
                header.setVisibility(View.VISIBLE);
                btnChange.setVisibility(View.GONE);
            }
        });
        //perform Spinner Value Getting on Page Load
        new JsoupSpinner().execute();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's history, and only falls through to the default
        // handling when there is no page to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Webview Client
     */
    public class CurrentWebViewClient extends WebViewClient {
        private Context mContext;

        /**
         * Keeps the context and overrides nothing itself; JsoupFinal subclasses it anonymously to
         * add the error dialog.
         */
        public CurrentWebViewClient(Context context)
        {
            mContext = context;
        }
    }

    /**
     * Runs one fare search: it shows the dialog, posts the current selections off the UI thread,
     * then renders the result and updates the header on the UI thread.
     */
    private class JsoupFinal extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Create a progressdialog
            mProgressDialog = new ProgressDialog(FareActivity.this);
            // Set progressdialog title
            mProgressDialog.setTitle("Loading");
            // Set progressdialog message
            mProgressDialog.setMessage("Getting Fare Information for Selected Trains and Class");
            mProgressDialog.setIndeterminate(false);
            // Show progressdialog
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            arraylist = new ArrayList<HashMap<String, String>>();
            arraylist.clear();

            try {
                Log.e("post:", ":trname:" + trname_selected);
                Log.e("post:", ":trname:" + trname_selected + ":tclass:" + tclass_selected);
                // Sends the train code, the class code and action 2 as POST form fields; if no
                // selection has been reported yet, the codes are sent as empty strings.
                Document doc = Jsoup
                        .connect("http://www.pakrail.com/fares_inner.php")
                        .data("trcode", trname_selected)
                        .data("clsid", tclass_selected)
                        .data("action", "2")
                        .post();

                // The relaxed whitelist keeps common layout tags such as tables and drops scripts
                // and other disallowed elements and attributes, and the base URI lets kept
                // relative links resolve to absolute ones.
                html = Jsoup.clean(doc.body().html(), doc.baseUri(), Whitelist.relaxed());

            } catch (Exception e) {
                // On failure html is emptied, so the previous search's result is not shown again.
                html = "";
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Close the progressdialog
            mProgressDialog.dismiss();
            // The edits are plain substring replacements applied in order across the whole page,
            // so every occurrence of "Name", including one inside visible text, is removed as
            // well.
            try {
                // The numbers are removed only where an attribute value starts with them, such as
                // width="100%", so fares and other text keep their digits.
                html = html.replace(", 2015", "");
                html = html.replace(", 2016", "");
                html = html.replace("Name", "");
                html = html.replace("=\"100", "=\"");
                html = html.replace("=\"200", "=\"");
                html = html.replace("=\"60", "=\"");
            } catch (Exception e) {
            }
            // The page goes in as a string with no base URL, so it carries no origin of its own.
            mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);


            // checking if network is not working

            final AlertDialog alertDialog = new AlertDialog.Builder(
                    FareActivity.this).create();

            // Setting Dialog Title
            alertDialog.setTitle("Connection Error");

            // Setting Dialog Message
            alertDialog.setMessage("Make Sure to Connect Internet");

            // show the error dialog when the page fails to load
            mWebView.setWebViewClient(new CurrentWebViewClient(activity) {


                // Any load error reported to this client opens the connection dialog built above.
                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    alertDialog.show();
                }
            });
            // An empty html, set by a failed fetch, leads to a toast and keeps the search header
            // visible. Otherwise the header is hidden so the fare table gets the screen, and the
            // change button is offered to bring it back.
            if (html == "") {
                Toast.makeText(getApplicationContext(), "Could not get data, Retry again and make sure internet is connected ", Toast.LENGTH_LONG).show();
            } else {
                header.setVisibility(View.GONE);
                btnChange.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills the train spinner once on screen open. The network read happens in the background, and
     * the adapter is built on the UI thread afterwards.
     */
    private class JsoupSpinner extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Create a progressdialog
            mProgressDialog = new ProgressDialog(FareActivity.this);
            // Set progressdialog title
            mProgressDialog.setTitle("Loading");
            // Set progressdialog message
            mProgressDialog.setMessage("Getting Trains List");
            mProgressDialog.setIndeterminate(false);
            // Show progressdialog
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            arraylist = new ArrayList<HashMap<String, String>>();
            arraylist.clear();

            // The lists are replaced with fresh ones before filling, so a repeated run does not
            // append duplicate options; the adapter built afterwards wraps these new lists.
            trnameText = new ArrayList<String>();
            trnameText.clear();

            trnameValue = new ArrayList<String>();
            trnameValue.clear();

            try {
                // Connect to the website
                Document doc = Jsoup.connect("http://www.pakrail.com/fares.php").get();

                Log.e("doc", doc.html());

                // Takes the select element with id trname and reads each of its option elements in
                // page order, so a label and its value are always added at the same index.
                Elements selects = doc.select("select[id=trname]");
                // Loop through all the rows
                for (Element e : selects) {
                    Elements rows = e.select("option");

                    for (Element row : rows) {
                        Log.e("option", row.html());

                        String name = row.text();
                        String value = row.attr("value");
                        trnameText.add(name);
                        trnameValue.add(value);
                    }
                }

            } catch (Exception e) {
                // On failure the lists keep any options already added before the exception, which
                // may be none.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Close the progressdialog
            mProgressDialog.dismiss();

            //Assigning TrainText to Spinner and Creating Adapter
            trname = (Spinner) findViewById(R.id.trname);
            ArrayAdapter<String> trnameAdapter = new ArrayAdapter<String>(FareActivity.this, android.R.layout.simple_spinner_item, trnameText);
            trnameAdapter.setDropDownViewResource(R.layout.spinner_item);
            trname.setAdapter(trnameAdapter);

            // An empty list means the fetch failed or the page had no options. The adapter is
            // still set, so the spinner shows nothing and trname_selected stays empty.
            if (trnameText.size() < 1) {
                Toast.makeText(getApplicationContext(), "Coule not retreive trains, Retry again and make sure internet is connected ", Toast.LENGTH_LONG).show();
            }

        }
    }
}
