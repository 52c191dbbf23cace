/*
 * Lets the user pick a reservation center, train, travel class and date from spinners and a date
 * picker, posts those choices to a seat-availability web form, and shows the cleaned HTML reply in
 * a WebView. Changing the reservation center runs JsoupSpinner, which refetches the train list and
 * rebuilds the train spinner, while the search button runs JsoupFinal, which posts all four
 * filters. Both tasks share the selected_rsc, trname_selected, tclass_selected and dateValue
 * fields set by the UI listeners, the html field passed from the background step to the UI step,
 * and mProgressDialog. After a successful search the filter header is hidden and btnChange brings
 * it back.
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
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

public class SeatActivity extends Activity implements
        AdapterView.OnItemSelectedListener,View.OnClickListener {
    private Button btnSearch,btnChange;
    /**
     * Shows the search result HTML; the back key walks its history before leaving the activity.
     */
    WebView mWebView;
    public String value;
    Spinner rsc;
    Spinner trname;
    Spinner tclass;
    /**
     * Date posted as rsc_date; it stays "all" until a date is picked, matching the "All Dates"
     * text set in onCreate, and then holds a yyyy-MM-dd string.
     */
    String dateValue="all";

    private InterstitialAd interstitial;
    private static final String LOG_TAG = "Interstitial";

    private EditText rscDateText;

    private DatePickerDialog fromDatePickerDialog;

    /**
     * Formats the picked date for display as dd-MM-yyyy, while dateFormat builds the yyyy-MM-dd
     * form that is posted.
     */
    DateFormat dateFormat_TextEdit;

    DateFormat dateFormat;
    /**
     * Code of the chosen reservation center, posted as rsc by both tasks; it starts at the code of
     * the spinner's first entry, so skipping the first selection event loses nothing.
     */
    String selected_rsc = "psc";
    ArrayList<HashMap<String, String>> arraylist;
    /**
     * Written by JsoupFinal in the background and read in its onPostExecute; an empty string marks
     * a failed request.
     */
    String html="";

    /**
     * Posted as trname and tclass; both stay empty until their spinners report a selection.
     */
    String trname_selected ="";
    String tclass_selected ="";

    /**
     * Each display list runs parallel to its value list: the Text entry at a spinner position is
     * shown, and the Value entry at the same index is posted.
     */
    List<String> rscText = new ArrayList<String>();
    List<String> rscValue = new ArrayList<String>();

    List<String> trnameText = new ArrayList<String>();
    List<String> trnameValue = new ArrayList<String>();

    List<String> tclassText = new ArrayList<String>();
    List<String> tclassValue = new ArrayList<String>();

    /**
     * True until the reservation center spinner reports its first selection.
     */
    boolean first=true;



    LinearLayout header;

    final Activity activity = this;

    /**
     * Shared by both tasks: each onPreExecute replaces it with a new dialog and the matching
     * onPostExecute dismisses it.
     */
    ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seat);

        btnSearch =  (Button) findViewById(R.id.btnSearch);
        btnChange =  (Button) findViewById(R.id.btnChange);
        header = (LinearLayout) findViewById(R.id.headerLayout);


        mWebView = (WebView) findViewById(R.id.webView);
        // Set webview settings
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);

        mWebView.getSettings().setDefaultTextEncodingName("utf-8");

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                activity.setTitle("Loading...");
                // The window progress bar takes 0 to 10000, so the 0 to 100 page progress is
                // scaled; for example 50 becomes 5000.
                activity.setProgress(progress * 100);
                if (progress == 100)
                    activity.setTitle(R.string.app_name);
            }
        });


        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        // nextInt(2) yields 0 or 1, so the full-screen ad is requested on about half of the
        // launches.
        int  n = new Random().nextInt(2);
        if(n==1) {
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            interstitial.loadAd(adRequest);
            // The ad is shown as soon as it finishes loading; a failed load is ignored and the
            // screen is used without it.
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



        rsc = (Spinner) findViewById(R.id.rsc);
        trname = (Spinner) findViewById(R.id.trname);
        tclass = (Spinner) findViewById(R.id.tclass);

        // The activity itself handles this spinner's selections in onItemSelected, unlike the
        // other two spinners, which get their own listeners.
        rsc.setOnItemSelectedListener(this);
        rscText = new ArrayList<String>();

        rscText.add("Peshawar");
        rscText.add("Rawalpindi");
        rscText.add("Sialkot");
        rscText.add("Lahore");
        rscText.add("Faisalabad");
        rscText.add("Multan");
        rscText.add("Hyderabad");
        rscText.add("Rohri/Sukkur");
        rscText.add("Karachi");
        rscText.add("Khanewal");
        rscText.add("Bahawalpur");
        rscText.add("Gujranwala");
        rscText.add("Sahiwal");
        rscText.add("Nawabshah");
        rscText.add("Quetta");

        rscValue = new ArrayList<String>();

        // Kept in the same order as rscText: for example position 3, Lahore, posts lhr.
        rscValue.add("psc");
        rscValue.add("rwp");
        rscValue.add("slk");
        rscValue.add("lhr");
        rscValue.add("fsld");
        rscValue.add("mul");
        rscValue.add("hdr");
        rscValue.add("suk");
        rscValue.add("kyc");
        rscValue.add("kwl");
        rscValue.add("bwpr");
        rscValue.add("grw");
        rscValue.add("swal");
        rscValue.add("nws");
        rscValue.add("qta");

        ArrayAdapter<String> rscAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, rscText);

        // Drop down layout style - list view with radio button
        rscAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        rsc.setAdapter(rscAdapter);

        ///////////////////////////////////////////////////////////////

        tclassText = new ArrayList<String>();

        tclassText.add("All Classes");
        tclassText.add("AC Sleeper");
        tclassText.add("Porlour Car");
        tclassText.add("AC Lower");
        tclassText.add("First Sleeper");
        tclassText.add("Economy");
        tclassText.add("Business Class");
        tclassText.add("Second");


        tclassValue = new ArrayList<String>();
        // Same order as tclassText; picking Economy at position 5 posts EC, and the first entry
        // posts all.
        tclassValue.add("all");
        tclassValue.add("ACSL");
        tclassValue.add("PC");
        tclassValue.add("ACL");
        tclassValue.add("ISL");
        tclassValue.add("EC");
        tclassValue.add("ACLZ");
        tclassValue.add("SEC");

        ArrayAdapter<String> tclassAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, tclassText);

        // Drop down layout style - list view with radio button
        tclassAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        tclass.setAdapter(tclassAdapter);

        //////////////////////////////////////////////////////////////
        trnameText = new ArrayList<String>();

        trnameText.add("All Trains");
        trnameText.add("Awam Express");
        trnameText.add("Khyber Mail");


        trnameValue = new ArrayList<String>();
        // Starting list only; JsoupSpinner replaces both train lists with the options returned for
        // the chosen center.
        trnameValue.add("all");
        trnameValue.add("Awam Express");
        trnameValue.add("Khyber Mail");

        ArrayAdapter<String> trnameAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, trnameText);

        // Drop down layout style - list view with radio button
        trnameAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        trname.setAdapter(trnameAdapter);

        /////////////////////////////////////////////////////////////////



        rscDateText = (EditText) findViewById(R.id.rscdate);
        // TYPE_NULL keeps the keyboard from opening, so the date can only change through the
        // picker opened in onClick.
        rscDateText.setInputType(InputType.TYPE_NULL);



        /// date stuff

        dateFormat_TextEdit = new SimpleDateFormat("dd-MM-yyyy");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        rscDateText.setText("All Dates");
        /// end date stuff

        trname.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                // Reads the field rather than a captured list, so after JsoupSpinner swaps in new
                // lists the position maps into the current values.
                trname_selected = trnameValue.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        tclass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                tclass_selected = tclassValue.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        rscDateText.setOnClickListener(this);

        ///////////////////////////////////////////////////////////////////////////

        Calendar newCalendar = Calendar.getInstance();
        // The picker starts on today's date.
        fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only a date set while the picker is on screen changes the text and dateValue.
                if (view.isShown()){
                    Calendar newDate = Calendar.getInstance();
                    // monthOfYear is zero-based, as Calendar expects; day 5 of month index 2 shows
                    // as 05-03 followed by the year and is posted as the year followed by -03-05.
                    newDate.set(year, monthOfYear, dayOfMonth);
                    rscDateText.setText(dateFormat_TextEdit.format(newDate.getTime()));
                    dateValue = dateFormat.format(newDate.getTime());
                }

            }

        },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new task is built for every press, since an AsyncTask can run only once.
                new JsoupFinal().execute();

            }

        });

        btnChange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Undoes what a successful search does in JsoupFinal.onPostExecute, bringing the
                // filters back and hiding this button.
                header.setVisibility(View.VISIBLE);
                btnChange.setVisibility(View.GONE);

            }

        });

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // The first selection happens when the adapter is attached; only later ones reload the trains
        if(first==true){
        }
        else{
            // Looks up the code at the same index, then refetches the trains for that center.
            selected_rsc = rscValue.get(position);
            new JsoupSpinner().execute();
        }
            // Cleared after every call, so only the very first event is skipped.
            first=false;

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Holds the context it was built with; JsoupFinal subclasses it to show an alert on load
     * errors.
     */
    public class CurrentWebViewClient extends WebViewClient {
        private Context mContext;

        public CurrentWebViewClient(Context context) {
            this.mContext = context;
        }

    }

    @Override
    public void onClick(View view) {
        // Only the date field is registered with this listener.
        if(view == rscDateText) {
            fromDatePickerDialog.show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through pages visited inside the WebView; when it has no history the
        // key goes to the default handling, which closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
        }

        return super.onKeyDown(keyCode, event);
    }

    private class JsoupFinal extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Create a progressdialog
            mProgressDialog = new ProgressDialog(SeatActivity.this);
            // Set progressdialog title
            mProgressDialog.setTitle("Loading");
            // Set progressdialog message
            mProgressDialog.setMessage("Getting Seat Information for Selected Filter");
            mProgressDialog.setIndeterminate(false);
            // Show progressdialog
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            arraylist = new ArrayList<HashMap<String, String>>();
            arraylist.clear();

            try {
                //Connect to the website
                Document doc = Jsoup
                        .connect("http://www.pakrail.com/seatavailability_module.php")
                        .data("rsc", selected_rsc).data("rsc_date", dateValue).data("trname", trname_selected).data("tclass", tclass_selected).data("update","3").post();

                //Get the html of the document
                html = Jsoup.clean(doc.body().html(), Whitelist.relaxed());

            } catch (Exception e) {
                // Any network or parse failure leaves html empty, which onPostExecute turns into a
                // toast instead of hiding the filters.
                html = "";
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Close progressdialog
            mProgressDialog.dismiss();

            try {
                // replacing because some parts of the HTML we need to remove
                html = html.replace(", 2015", "");
                html = html.replace(", 2016", "");

                // Removes every occurrence of this word, including inside longer words, before the
                // page is shown.
                html = html.replace("Name", "");

                // the numbers are removed only where an attribute value starts with them, so seat counts keep their digits
                html = html.replace("=\"100", "=\"");
                // For example an attribute written as ="200" is left as ="".
                html = html.replace("=\"200", "=\"");
                html = html.replace("=\"60", "=\"");
            }
            catch (Exception e){}

            // A null base URL loads the string as standalone content; after a failed request this
            // shows an empty page.
            mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

            // checking for errors on webview. internet connection
            final AlertDialog alertDialog = new AlertDialog.Builder(SeatActivity.this).create();
            alertDialog.setTitle("Connection Error");
            alertDialog.setMessage("Make Sure Internet is Connected");
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    return;
                }
            });

            // The client is installed right after the load call, and its error override only shows
            // the alert.
            mWebView.setWebViewClient(new CurrentWebViewClient(activity) {
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    alertDialog.show();
                }
            });

            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Hides any keyboard still attached to the window before the result is shown.
            imm.hideSoftInputFromWindow(rscDateText.getWindowToken(), 0);

            // html is emptied when the request throws.
            if("".equals(html)){Toast.makeText(getApplicationContext(),"Could not get data, Retry again and make sure internet is connected " , Toast.LENGTH_LONG).show();}
            else {
                // Only a non-empty reply collapses the filter header and offers btnChange to open
                // it again.
                header.setVisibility(View.GONE);
                btnChange.setVisibility(View.VISIBLE);
            }

        }
    }


    private class JsoupSpinner extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Create a progressdialog
            mProgressDialog = new ProgressDialog(SeatActivity.this);
            // Set progressdialog title
            mProgressDialog.setTitle("Loading");
            // Set progressdialog message
            mProgressDialog.setMessage("Getting Trains for Selected Reservation Center");
            mProgressDialog.setIndeterminate(false);
            // Show progressdialog
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            arraylist = new ArrayList<HashMap<String, String>>();
            arraylist.clear();

            // Fresh lists are made before the request, so on failure they stay empty and
            // onPostExecute warns the user; if parsing stops part way they keep the entries read
            // so far.
            trnameText = new ArrayList<String>();
            trnameText.clear();

            trnameValue = new ArrayList<String>();
            trnameValue.clear();


            try {
                //Connect to the website

                Document doc = Jsoup
                        .connect("http://www.pakrail.com/seatavailability_module.php")
                        .data("rsc", selected_rsc).data("update","2").post();

                // Retrieve the elements with option tag,
                Elements content = doc.select("option");

                // Each option adds one entry to both lists at the same index: its visible text for
                // display and its value attribute for posting.
                for (Element row : content) {

                    final String name = row.text();
                    final String value = row.attr("value");

                    trnameText.add(name);
                    trnameValue.add(value);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Close progressdialog
            mProgressDialog.dismiss();


            // The adapter is rebuilt on the UI thread around the new trnameText, so the spinner
            // shows the returned trains; its selection listener then reads trnameValue at the same
            // index.
            trname = (Spinner) findViewById(R.id.trname);
            ArrayAdapter<String> trnameAdapter = new ArrayAdapter<String>(SeatActivity.this,
                    android.R.layout.simple_spinner_item, trnameText);
            // The drop-down rows use the app's own spinner_item layout instead of the platform one
            // used in onCreate.
            trnameAdapter.setDropDownViewResource(R.layout.spinner_item);

            // attaching data adapter to spinner
            trname.setAdapter(trnameAdapter);

            // An empty list means no option elements came back or the request failed.
            if(trnameText.size()<1){Toast.makeText(getApplicationContext(),"Could not get trains, Retry again and make sure internet is connected " , Toast.LENGTH_LONG).show();}

        }
    }

}
