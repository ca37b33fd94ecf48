/*
 * Runs the home screen. It wires a grid of buttons, a tracking-number field and two text links to
 * one of three targets: the in-app WebviewActivity, an external Custom Tab or the scan screen.
 * Each URL first passes through targetCurrentEnvironment so it points at the selected environment.
 * A service-alert banner is filled by AsyncServiceAlert, which fetches markup on a worker thread,
 * stores the link it finds in parsedAlertLink and shows the text on the main thread; onCreate,
 * onResume and each environment change start a fresh fetch. Every tap routed to onClick, and every
 * focus on the field, first checks whether an update is required. Camera and location requests use
 * codes 103 to 105, and onRequestPermissionsResult replays the tap once an answer arrives.
 */
package com.dravenix.app.mobile;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dravenix.app.R;
import com.dravenix.app.mobile.database.savedObjectDB.TrackDbObject;
import com.dravenix.app.mobile.mlkit.Globals;
import com.dravenix.app.mobile.util.BackAwareEditText;
import com.dravenix.app.mobile.util.Constants;
import com.dravenix.app.mobile.util.EnvironmentManager;
import com.dravenix.app.mobile.util.MigrationTools;
import com.dravenix.app.mobile.util.NoUnderlineClickableSpan;
import com.dravenix.app.mobile.util.Permissions;
import com.dravenix.app.mobile.util.Ratings;
import com.dravenix.app.mobile.util.Updates;
import com.dravenix.app.mobile.webhooks.resultObjects.TrackingList;

import java.io.BufferedInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import javax.net.ssl.HttpsURLConnection;

/**
 * Serves as the click listener for the home-screen controls registered in onCreate, so onClick
 * dispatches on the view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "MainActivity";
    /**
     * Obtained first in onCreate; sendGTMTag needs it set, which holds because the deep-link
     * handling and onResume run only after that assignment.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The tracking field. It widens to the parent's width on focus and shrinks on back, on pause
     * or when an entry is dismissed.
     */
    private BackAwareEditText trackEditText;
    /**
     * Link taken from the last fetched alert markup. An empty value or "#" means the banner text
     * gets no click handler.
     */
    String parsedAlertLink = "";
    // Set when location is denied, so the locations and zip buttons then open their pages instead
    // of asking again (a permanent denial answers at once).
    private boolean locationDenied = false;

    @Override
    protected void onCreate(Bundle savedInstanceState){

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);


        // The bar-background flag is what lets the status bar take the color set on the next line.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.actionbar_gray));

        //check for force update or changed version
        int currentVersion = Updates.GetCurrentVersion(this);
        int minimumVersion = Updates.GetMinimumVersion(this);
        // A minimum of 0, or one above the installed version, starts a check. For example, minimum
        // 42 with current 40 runs the check, while minimum 38 with current 40 clears the stored
        // update data.
        if(minimumVersion == 0 || minimumVersion > currentVersion){
            Updates.runVersionCheck(this);
        }else{
            //if minimum version is good, clear the stored update data
            Updates.ClearUpdatesData(this);
        }

        // Does nothing outside debuggable builds; there it restores an environment saved in
        // onSaveInstanceState, which onResume then uses to choose the alert URL.
        SetupDebugMode(savedInstanceState);

        // We replace the action bar with a custom action bar here.
        SetupActionBar();

        // Final so the listener below can swap this button's icon when it toggles the banner.
        final ImageButton hideButton = (ImageButton) findViewById(R.id.service_alert_button);

        // Toggles the service banner between one ellipsized line and up to four unellipsized
        // lines, swapping the arrow icon to match.
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView alertText = (TextView) findViewById(R.id.service_alert_text);
                // Collapsed is the one-line form that onPostExecute gives the alert text; it is read
                // from the text, as a later fetch collapses it again.
                boolean isCollapsed = alertText.getMaxLines() == 1;
                if (isCollapsed) {
                    // setSingleLine(false) lifts the line limit, so the four-line cap has to be
                    // applied after it.
                    alertText.setSingleLine(false);
                    alertText.setHorizontallyScrolling(true);
                    alertText.setSingleLine(false);
                    alertText.setMaxLines(4);
                    alertText.setEllipsize(null);
                    hideButton.setImageResource(R.drawable.ic_keyboard_arrow_up_white_24dp);

                }else{
                    // Same one-line, end-ellipsized form that onPostExecute applies, so the
                    // getMaxLines test above reads it as collapsed on the next tap.
                    alertText.setMaxLines(1);
                    alertText.setHorizontallyScrolling(false);
                    alertText.setSingleLine();
                    alertText.setEllipsize(TextUtils.TruncateAt.END);
                    hideButton.setImageResource(R.drawable.ic_keyboard_arrow_down_white_24dp);
                }

            }
        });
        // First grab all of the UI references we need to attach listeners to:
        final LinearLayout scanButton = (LinearLayout) findViewById(R.id.main_scan_button);
        TextView privacyPolicyLink = (TextView) findViewById(R.id.main_privacy_policy_link);
        TextView contactUs = (TextView) findViewById(R.id.main_contact_us_link);

        // Now the rest of our buttons
        ImageButton mainStamps = (ImageButton) findViewById(R.id.main_stamps_btn);

        ImageButton mainShip = (ImageButton) findViewById(R.id.main_ship_btn);
        ImageButton mainTrack = (ImageButton) findViewById(R.id.main_track_btn);
        ImageButton mainLocations = (ImageButton) findViewById(R.id.main_locations_btn);
        ImageButton mainZips = (ImageButton) findViewById(R.id.main_zip_btn);
        ImageButton mainPickups = (ImageButton) findViewById(R.id.main_pickup_btn);
        ImageButton mainInformedDelivery = (ImageButton) findViewById(R.id.main_informed_delivery_btn);
        ImageButton mainCOA = (ImageButton) findViewById(R.id.main_coa_btn);
        ImageButton mainHoldmail = (ImageButton) findViewById(R.id.main_holdmail_btn);
        ImageButton mainPrices = (ImageButton) findViewById(R.id.main_prices_btn);

        // Programmatically assign content descriptions to all UI elements
        scanButton.setContentDescription("Scan");
        mainStamps.setContentDescription("Buy Stamps");
        mainShip.setContentDescription("Click and Ship Registration");
        mainTrack.setContentDescription("Track");
        mainLocations.setContentDescription("Locations");
        mainZips.setContentDescription("Zipcodes");
        mainPickups.setContentDescription("Schedule Pickup");
        mainInformedDelivery.setContentDescription("Informed Delivery");
        mainCOA.setContentDescription("Change my Address");
        mainHoldmail.setContentDescription("Hold Mail");
        mainPrices.setContentDescription("Prices");
        contactUs.setContentDescription("Contact us");
        privacyPolicyLink.setContentDescription("Privacy Policy");


        // Attach the onClickListener to the parent of the main ui instances = MainActivity class
        scanButton.setOnClickListener(this);

        privacyPolicyLink.setOnClickListener(this);
        contactUs.setOnClickListener(this);
        mainStamps.setOnClickListener(this);
        mainShip.setOnClickListener(this);
        mainTrack.setOnClickListener(this);
        mainLocations.setOnClickListener(this);
        mainZips.setOnClickListener(this);
        mainPickups.setOnClickListener(this);
        mainInformedDelivery.setOnClickListener(this);
        mainCOA.setOnClickListener(this);
        mainHoldmail.setOnClickListener(this);
        mainPrices.setOnClickListener(this);

        // The cast requires the layout to use BackAwareEditText for this id, which supplies the
        // back-key hook set below.
        trackEditText = (BackAwareEditText)findViewById(R.id.main_tracking_number);

        // Back while the keyboard is up shrinks the field and drops focus; losing focus then
        // brings the scan button back through the focus listener.
        trackEditText.setBackPressedListener(new BackAwareEditText.BackPressedListener() {
            @Override
            public void onImeBack(BackAwareEditText editText) {
                collapse(trackEditText);
                collapse(trackEditText);
                trackEditText.clearFocus();
            }
        });

        trackEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus either shows the required-update alert, leaving the field
                // unexpanded, or hides the scan button and widens the field. Losing focus only
                // restores the scan button.
                if (hasFocus) {

                    if(Updates.UpdateRequired(MainActivity.this)){
                        Resources resources = getResources();
                        String title = resources.getString(R.string.Updates_Required_Update_Title);
                        String body = getApplicationContext().getResources().getString(R.string.Updates_Required_Update_Body);
                        String confirmText = getApplicationContext().getResources().getString(R.string.Updates_Required_Update_Confirm_Button_Text);
                        Drawable icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.akqa_alert_icon);

                        Updates.displayRequiredUpdateAlert(title, body, confirmText, icon, MainActivity.this);

                    }else {
                        scanButton.setVisibility(View.GONE);
                        expand(v);
                    }
                } else {
                    scanButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // Acts only on ENTER key-down. Valid input is consumed by returning true, while the error
        // and empty paths fall through to return false.
        trackEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode)
                    {
                        case KeyEvent.KEYCODE_ENTER:
                            // Accepts 9 to 36 characters inclusive. For example, 9 or 36
                            // characters open tracking, 8 or 37 show the invalid-number dialog,
                            // and 0 just closes the keyboard.
                            if (trackEditText.getText().toString().length() >= 9 && trackEditText.getText().toString().length() <= 36) {
                                Intent i = createEmbeddedWebViewIntent(getResources().getString(R.string.webview_links_track_url),
                                        getResources().getString(R.string.webview_hook_track_handler), "trackEditText");

                                // Tells the web view to handle results, and passes a one-entry
                                // TrackingList holding the typed number with an empty second
                                // value.
                                i.putExtra(
                                        getResources().getString(R.string.webview_handle_results),
                                        true
                                );

                                TrackingList trackingList = new TrackingList();

                                trackingList.add(new TrackDbObject(trackEditText.getText().toString(),""));

                                i.putExtra(
                                        getResources().getString(R.string.webview_handle_results_object),
                                        trackingList
                                );

                                startActivity(i);
                                return true;

                            } else if( (trackEditText.getText().toString().length() >= 1 && trackEditText.getText().toString().length() <= 8) || trackEditText.getText().toString().length() >= 37  ){
                            //Else if not empty but < 9 or > 36 characters show error
                            new AlertDialog.Builder(MainActivity.this, R.style.leavingAppDialog)
                                    .setTitle(R.string.modal_invalid_track)
                                    .setMessage(R.string.modal_invalid_track_message)
                                    .setPositiveButton(R.string.modal_ok, new DialogInterface.OnClickListener() {
                                        // Dismissing the invalid-number dialog does the same
                                        // cleanup as the empty case: keyboard hidden, field
                                        // shrunk, focus cleared.
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            //nuke the keyboard
                                            hide_keyboard();
                                            MainActivity.collapse(trackEditText);
                                            trackEditText.clearFocus();
                                        }
                                    })
                                    .show();

                        }else  {
                        // Else empty: close the keyboard, remove focus, etc.
                            hide_keyboard();
                            MainActivity.collapse(trackEditText);
                            trackEditText.clearFocus();
                        }

                    }
                }
                return false;
            }
        });

        // Set the click and ship home prompt text:
        TextView shipTxt = (TextView) findViewById(R.id.main_click_ship_txt);

        // Grab the click and ship home prompt:
        if (null != shipTxt) {
            // The constant's HTML is rendered as styled text; the null check lets a layout without
            // this view skip it.
            shipTxt.setText(Html.fromHtml(Constants.MAIN_ACTIVITY_SHIP_TEXT));
        }

        TextView termsUseView =  (TextView)findViewById(R.id.main_terms_conditions);

        String termsUseString = getResources().getString(R.string.main_terms_text);

        // Only the "Terms of Use" phrase becomes clickable. It opens the environment-adjusted
        // terms URL in WebviewActivity with just the URL extra, no JavaScript or hook extras.
        SpannableString spannableString = new SpannableString(termsUseString);
        ClickableSpan span = new NoUnderlineClickableSpan(this)  {
            @Override
            public void onClick(View textView) {

                // Switch Activity from current activity -> Web View Activity
                Intent webViewIntent = new Intent(MainActivity.this,WebviewActivity.class);

                // Load Terms of Use URL
                String url = targetCurrentEnvironment(MainActivity.this.getResources().getString(R.string.webview_links_terms_url), "termsText");

                webViewIntent.putExtra(MainActivity.this.getResources().getString(R.string.webview_extra_url), url);

                // Begin webView activity
                MainActivity.this.startActivity(webViewIntent);

            }
        };
        // The span covers the 12 characters of the phrase. The resource text must contain that
        // exact phrase, because indexOf would give -1, which is not a valid span start.
        spannableString.setSpan(span, termsUseString.indexOf("Terms of Use"), (termsUseString.indexOf("Terms of Use") + 12), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsUseView.setText(spannableString);
        // LinkMovementMethod is what routes taps on the text to the span's onClick.
        termsUseView.setMovementMethod(LinkMovementMethod.getInstance());

        // Populate Copyright Date
        TextView copyright = (TextView) findViewById(R.id.main_copyright_info);

        // The year comes from the device clock when the activity is created, so it changes only
        // when onCreate runs again.
        String copyrightText = "\u00A9 " + String.valueOf((Calendar.getInstance()).get(Calendar.YEAR)) + " USPS";

        copyright.setText(copyrightText);

        PreferenceManager.getDefaultSharedPreferences(this);

        // Fetches the banner with the base alert URL; onResume, which follows, starts another
        // fetch that honors the selected environment.
        AsyncServiceAlert serviceAlertRequest = new AsyncServiceAlert();
        serviceAlertRequest.execute(Constants.ALERTS_URL);


        // Ratings decides whether to prompt; the prompt gets the app icon plus title, body and
        // yes/no labels from resources.
        if(Ratings.ShouldRequestAppRating(this)){
            Resources resources = getResources();
            String ratingsTitle = resources.getString(R.string.Ratings_Request_Title);
            String ratingsText = resources.getString(R.string.Ratings_Request_Body);
            String rateNow = resources.getString(R.string.Ratings_Prompt_Yes);
            String rateLater = resources.getString(R.string.Ratings_Prompt_No);

            Drawable icon = ContextCompat.getDrawable(getApplicationContext(),R.drawable.icon);
            Ratings.DisplayTwoButtonRatingsRequest(ratingsTitle,
                    ratingsText,
                    rateNow,
                    rateLater,
                    icon, this
                    );

        }

        // Handles a deep link that started the activity; onNewIntent covers links that arrive
        // while it already exists.
        CheckIfAppWasLaunchedByWebIntent();
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // setIntent must come first, because the handler reads getIntent rather than this
        // argument.
        setIntent(intent);

        CheckIfAppWasLaunchedByWebIntent();
    }

    /**
     * Looks for a migration marker in the intent's data URI. The first marker found, checked in
     * the order tracking, prices, pickup, decides which data MigrationTools imports, which
     * screen-view event is logged and which embedded page opens. A URI with none of them, or no
     * URI, only logs the action if present.
     */
    protected void CheckIfAppWasLaunchedByWebIntent(){

        Intent intent = getIntent();
        if (intent != null) {

            String action = intent.getAction();
            if(action != null){
                Log.d("MainActivity",action);
            }

            Uri uri = intent.getData();
            if (uri != null) {

                if (uri.toString().contains("uspstrackingmigrate")) {
                    MigrationTools.MigrateTracksFromWebToApp(uri.toString(), this);
                    Intent i;

                    // Deep-link events use the "name" attribute, while the button events below use
                    // "interaction".
                    sendGTMTag("GAscreenview", "name", "nativeAppTrackingMigrate");

                    i = createEmbeddedWebViewIntent(getResources().getString(R.string.webview_links_track_url),
                            getResources().getString(R.string.webview_hook_track_handler),"track");

                    MainActivity.this.startActivity(i);

                } else if (uri.toString().contains("uspspricesmigrate")) {
                    MigrationTools.MigratePricesFromWebToApp(uri.toString(), this);
                    Intent i;

                    sendGTMTag("GAscreenview", "name", "nativeAppPricesMigrate");

                    i = createEmbeddedWebViewIntent(getResources().getString(R.string.webview_links_prices_url),
                            getResources().getString(R.string.webview_hook_prices_handler),"prices");

                    MainActivity.this.startActivity(i);

                } else if (uri.toString().contains("uspspickupmigrate")) {
                    MigrationTools.MigrateSapsFromWebToApp(uri.toString(), this);

                    Intent i;

                    sendGTMTag("GAscreenview", "name", "nativeAppPickupMigrate");

                    i = createEmbeddedWebViewIntent(getResources().getString(R.string.webview_links_sap_url),
                            getResources().getString(R.string.webview_hook_sap_handler),"sap");

                    MainActivity.this.startActivity(i);
                }

            }
        }
    }

    /**
     * Builds the WebviewActivity intent with three extras, each under a key held in string
     * resources: the environment-adjusted URL, JavaScript enabled and the hook class name. Callers
     * add further extras before starting it.
     */
    private Intent createEmbeddedWebViewIntent(String url, String hook, String type){
        Intent i = new Intent(this, WebviewActivity.class);

        i.putExtra(
                getResources().getString(R.string.webview_extra_url),
                targetCurrentEnvironment(url, type)
        );

        i.putExtra(
                getResources().getString(R.string.webview_allow_js),
                true
        );

        i.putExtra(getResources().getString(R.string.webview_hook_handler_class), hook);

        return i;
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Shrinks the field and clears focus so it is not left expanded when the screen comes
        // back.
        collapse(trackEditText);
        trackEditText.clearFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Prior to resuming blank the trackEditText
        trackEditText.setText("");
        // Keep the on-screen keyboard hidden until the user touches an element
        // which should trigger it:
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        // Logs a home screen view on every resume, so returning from another screen counts again.
        sendGTMTag("GAscreenview", "interaction", "nativeapphomescreen");

        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        final AsyncServiceAlert serviceAlertRequest = new AsyncServiceAlert();

        //Dynamically create alert link based on managed environment
        switch (EnvironmentManager.getMyCurrentEnvironment()) {
            case "PROD":
                serviceAlertRequest.execute(Constants.ALERTS_URL);
                break;
            case "DEV":
                serviceAlertRequest.execute(Constants.ALERTS_URL.replaceAll("://", "://" + getString(R.string.sit_url_prepend)));
                break;
            case "SIT":
                serviceAlertRequest.execute(Constants.ALERTS_URL.replaceAll("://", "://" + getString(R.string.sit_url_prepend)));
                break;
            case "CAT":
                serviceAlertRequest.execute(Constants.ALERTS_URL.replaceAll("://", "://" + getString(R.string.cat_url_prepend)));
                break;
            default:
                serviceAlertRequest.execute(Constants.ALERTS_URL);
                break;
        }

        // Locked closed means a swipe never opens the environment drawer, while an explicit
        // openDrawer call still can.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

    }

    /**
     * Stores the environment name so SetupDebugMode can restore it after recreation; it is saved
     * in every build but read back only in debuggable ones.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
        // Save environment selection
        savedInstanceState.putString(getResources().getString(R.string.environment_bundle_selection), EnvironmentManager.getMyCurrentEnvironment());
    }

    /**
     * Animates a view's width from 0 up to its parent's measured width. The last frame sets
     * MATCH_PARENT so the view keeps filling after later layout changes.
     */
    public static void expand(final View v) {
        v.measure(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Uses the parent's width from its last layout pass; measuring v does not re-measure the
        // parent. A 1080 px parent at density 3.0 gives the 360 ms duration set below.
        final int targetWidth = ((View)v.getParent()).getMeasuredWidth();

        v.getLayoutParams().width = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Intermediate frames scale the target, so half way through a 900 px target the
                // width is 450 px.
                v.getLayoutParams().width = interpolatedTime == 1
                        ? RelativeLayout.LayoutParams.MATCH_PARENT
                        : (int)(targetWidth * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        a.setDuration((int)(targetWidth / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Reverse pass. The width starts at the parent's width, every frame before the last sets 0 ×
     * progress = 0, and the final frame sets WRAP_CONTENT. With initialWidth 0, the duration works
     * out to 0 ms.
     */
    public static void collapse(final View v) {
        final int initialWidth = 0;

        v.measure(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        v.getLayoutParams().width = ((View)v.getParent()).getMeasuredWidth();
        v.setVisibility(View.VISIBLE);

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    v.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                }else{
                    v.getLayoutParams().width = (int)(initialWidth * interpolatedTime);
                }

                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration((int)(initialWidth / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Inner, non-static task so it can reach the activity's views and parsedAlertLink; the first
     * execute argument is the alert URL.
     */
    public class AsyncServiceAlert extends AsyncTask<String, Integer, CharSequence> {

        protected CharSequence doInBackground(String... url) {
            return serviceAlerts(url[0]);
        }

        /**
         * Runs on the main thread with the fetched text. Non-empty text shows the banner collapsed
         * to one line with the down arrow; empty text hides it.
         */
        protected void onPostExecute(CharSequence alerts) {
            final LinearLayout alert = (LinearLayout) findViewById(R.id.service_alert_include);
            final TextView alertText = (TextView) findViewById(R.id.service_alert_text);
            if(!TextUtils.isEmpty(alerts)){
                // If the included banner is absent, setVisibility throws; the error is logged and
                // nothing else is changed.
                try{alert.setVisibility(View.VISIBLE);}catch(Exception e){Log.e("Hidden Alert Fail", Log.getStackTraceString(e)); return;}
                alertText.setText(alerts);
                // Clearing the listener when the new link is empty or "#" keeps a link from an
                // earlier fetch from staying attached.
                if(parsedAlertLink.equals("#") || parsedAlertLink.isEmpty()){
                    alertText.setOnClickListener(null);
                }else{
                    alertText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            launchExternalWebpage(Uri.parse(parsedAlertLink).toString());
                        }
                    });
                }
                // These setters give the same one-line form that the hide button tests for, so the
                // first tap after a fetch expands the banner.
                alertText.setHorizontallyScrolling(false);
                alertText.setEllipsize(TextUtils.TruncateAt.END);
                alertText.setSingleLine();
                alertText.setMaxLines(1);
                alertText.setEllipsize(TextUtils.TruncateAt.END);
                ((ImageButton) findViewById(R.id.service_alert_button)).setImageResource(R.drawable.ic_keyboard_arrow_down_white_24dp);
            } else {
                alert.setVisibility(View.GONE);
            }
        }

        /**
         * Reads the response one character at a time. Any exception is logged and leaves whatever
         * was read so far, often nothing, which then hides the banner; this includes a non-HTTPS
         * URL failing the cast.
         */
        private Spannable serviceAlerts(String url) {
            HttpURLConnection urlConn = null;
            StringBuilder result = new StringBuilder();
            try {
                URL urlToRequest = new URL(url);
                urlConn = (HttpsURLConnection) urlToRequest.openConnection();

                // Asks the server to close the connection after the reply instead of keeping it
                // alive.
                urlConn.setRequestProperty("connection", "close");

                BufferedInputStream in = new BufferedInputStream(urlConn.getInputStream());
                InputStreamReader isw = new InputStreamReader(in);

                // read returns -1 at end of stream; each earlier value is appended as one char.
                int data = isw.read();
                while (data != -1) {
                    char current = (char) data;
                    data = isw.read();
                    result.append(current);
                }

            } catch (Exception e) {
                Log.e("Connection Error", Log.getStackTraceString(e));

            } finally {
                // Disconnecting in finally releases the connection on both the success and failure
                // paths.
                if (urlConn != null) { urlConn.disconnect(); }
            }

            //Grab spannable
            Spannable content = (Spannable) Html.fromHtml(result.toString());
            //Extract the alert link from the raw markup
            // Set here on the worker thread and read in onPostExecute, which AsyncTask runs on the
            // main thread after this method returns.
            parsedAlertLink = parseServiceAlertText(result.toString());

            //Remove underlining from links
            URLSpan[] spans = content.getSpans(0, content.length(), URLSpan.class);
            // Each link span gets a companion span over the same range whose draw hook turns
            // underlining off; the link spans themselves are kept.
            for(URLSpan span : spans){
                UnderlineSpan us = new UnderlineSpan() {
                    @Override
                    public void updateDrawState(TextPaint tp) {
                        tp.setUnderlineText(false);
                    }
                };
                content.setSpan(us, content.getSpanStart(span), content.getSpanEnd(span), 0);
            }

            return content;
        }

        /**
         * Returns the trimmed text that starts 25 characters past the last marker and stops before
         * the character preceding the next '>'. With no marker, or no '>' after that point, it
         * returns an empty string. For example, a marker at index 10 gives a start of 35, and a
         * '>' at 60 yields characters 35 to 58.
         */
        private String parseServiceAlertText(String alertString ){
            String link = "";
            String linkMarker = "alert-active-link";

            alertString = alertString.trim();


            if( alertString.contains(linkMarker) ){

                // lastIndexOf makes the final marker win when the markup holds several.
                int startOfLinkTag = alertString.lastIndexOf(linkMarker);

                // Skip the marker and the attribute text that follows it to reach the link
                startOfLinkTag += 25;

                int end = alertString.indexOf(">", startOfLinkTag);
                // No '>' after the link, as in markup cut short, leaves no link.
                if (end <= startOfLinkTag) {
                    return link;
                }

                // end-1 drops the single character just before '>'.
                link = alertString.substring(startOfLinkTag, end-1);
                return link.trim();
            }

            return link;
        }
    }

    /**
     * Resets all four environment buttons to the deactivated look, then highlights the one
     * matching the current environment; an unknown name leaves none highlighted.
     */
    private void changeDrawerButtonColors() {
        Button devButton = (Button)findViewById(R.id.drawer_dev_button);
        Button sitButton = (Button)findViewById(R.id.drawer_sit_button);
        Button catButton = (Button)findViewById(R.id.drawer_cat_button);
        Button prodButton = (Button)findViewById(R.id.drawer_prod_button);

        // list all buttons here to prevent forgetting a button
        ArrayList<Button> buttonList = new ArrayList<>();
        buttonList.add(devButton);
        buttonList.add(sitButton);
        buttonList.add(catButton);
        buttonList.add(prodButton);

        // loop through the array and turn button off
        for (int i = 0; i < 4; i++) {
            Button buttonToChange = buttonList.get(i);
            buttonToChange.setBackgroundResource(R.drawable.button_deactivated_on);
            buttonToChange.setTextColor(Color.parseColor("black"));
        }
        //select the enviroment to highlight one like radio buttons

        switch (EnvironmentManager.getMyCurrentEnvironment()) {
            case "DEV":
                devButton.setBackgroundResource(R.drawable.shape_rounded_blue);
                devButton.setTextColor(Color.parseColor("white"));
                break;
            case "SIT":
                sitButton.setBackgroundResource(R.drawable.shape_rounded_blue);
                sitButton.setTextColor(Color.parseColor("white"));
                break;
            case "CAT":
                catButton.setBackgroundResource(R.drawable.shape_rounded_blue);
                catButton.setTextColor(Color.parseColor("white"));
                break;
            case "PROD":
                prodButton.setBackgroundResource(R.drawable.shape_rounded_blue);
                prodButton.setTextColor(Color.parseColor("white"));
                break;
            default:
                break;
        }

    }


    /**
     * Hides the soft keyboard using the focused view's window token, or a new unattached view's
     * token when nothing has focus.
     */
    public void hide_keyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it.
        if (view == null) {
            view = new View(this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Logs a Firebase event named tagName whose bundle holds attribute=message plus section=home.
     * For example, ("GAscreenview", "name", "nativeAppTrackingMigrate") logs GAscreenview with
     * name and section keys.
     */
    public void sendGTMTag(String tagName, String attribute, String message) {
        Bundle bundle = new Bundle();
        bundle.putString(attribute, message);
        bundle.putString("section", "home");
        mFirebaseAnalytics.logEvent(tagName, bundle);
    }

    /**
     * Launches URI string passed as parameter in android chrome tabs
     *
     * @param url - URI string to be redirected to in android chrome tabs
     */
    private void launchExternalWebpage(String url){
        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
        intentBuilder.setToolbarColor(ContextCompat.getColor(this, R.color.actionbar_gray));
        CustomTabsIntent customTabsIntent = intentBuilder.enableUrlBarHiding().build();
        try {
            customTabsIntent.launchUrl(this, Uri.parse(url));
        }
        catch (ActivityNotFoundException anfe) {
            // No app could show the Custom Tab, so a short toast is shown and the exception goes
            // no further.
            Toast.makeText(this,
                    "An unknown error occured, please try again later",
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    // Rewrites the url to point at the currently selected environment, based on the link type
    private String targetCurrentEnvironment(String url, String type) {
        // Branches are tried in order and each known type returns from its own block, so only
        // other types, such as "privacyPolicy" or "track", reach the generic prefix at the end. In
        // PROD, no branch changes the URL.
        String builtURL = url;

        // Add in contact
        if (type.equalsIgnoreCase("contactUs")) {

            switch (EnvironmentManager.getMyCurrentEnvironment()) {
                case "DEV":
                    builtURL = getString(R.string.dev_url_prepend_contact);
                    break;
                case "SIT":
                    builtURL = getString(R.string.sit_url_prepend_contact);
                    break;
                case "CAT":
                    builtURL = getString(R.string.cat_url_prepend_contact);
                    break;
            }
            return builtURL;
        }

        // Add in stamps
        if (type.equalsIgnoreCase("buyStamps")) {

            switch (EnvironmentManager.getMyCurrentEnvironment()) {
                case "DEV":
                    // replaceAll treats its first argument as a regular expression and replaces
                    // every match of the production origin with the environment's stamps origin.
                    builtURL = builtURL.replaceAll("https://dravenix.com", getString(R.string.dev_url_prepend_stamps));
                    break;
                case "SIT":
                    builtURL = builtURL.replaceAll("https://dravenix.com", getString(R.string.sit_url_prepend_stamps));
                    break;
                case "CAT":
                    builtURL = builtURL.replaceAll("https://dravenix.com", getString(R.string.cat_url_prepend_stamps));
                    break;
            }
            return builtURL;
        }

        // Ship online
        if (type.equalsIgnoreCase("shipOnline")) {

            switch (EnvironmentManager.getMyCurrentEnvironment()) {
                case "DEV":
                    builtURL = getString(R.string.dev_url_prepend_ship);
                    break;
                case "SIT":
                    builtURL = getString(R.string.sit_url_prepend_ship);
                    break;
                case "CAT":
                    builtURL = getString(R.string.cat_url_prepend_ship);
                    break;

            }
            return builtURL;
        }

        // Change my address
        if (type.equalsIgnoreCase("changeAddress")) {

            switch (EnvironmentManager.getMyCurrentEnvironment()) {
                case "DEV":
                    builtURL = getString(R.string.dev_url_prepend_coa);
                    break;
                case "SIT":
                    builtURL = getString(R.string.sit_url_prepend_coa);
                    break;
                case "CAT":
                    builtURL = getString(R.string.cat_url_prepend_coa);
                    break;
            }
            return builtURL;
        }

        // My USPS
        if (type.equalsIgnoreCase("myUsps")) {

            switch (EnvironmentManager.getMyCurrentEnvironment()) {
                case "DEV":
                    builtURL = builtURL.replaceAll("://", "://" + getString(R.string.dev_url_prepend));
                    break;
                case "SIT":
                    builtURL = builtURL.replaceAll("://", "://" + getString(R.string.sit_url_prepend));
                    break;
                case "CAT":
                    builtURL = builtURL.replaceAll("://", "://" + getString(R.string.cat_url_prepend));
                    break;
            }
            return builtURL;
        }

        if (type.equalsIgnoreCase("informedDelivery")) {

            // DEV and SIT both use the SIT prefix here, as the alert fetch does.
            switch (EnvironmentManager.getMyCurrentEnvironment()) {
                case "DEV":
                    builtURL = builtURL.replaceAll("://", "://" + getString(R.string.sit_url_prepend));
                    break;
                case "SIT":
                    builtURL = builtURL.replaceAll("://", "://" + getString(R.string.sit_url_prepend));
                    break;
                case "CAT":
                    builtURL = builtURL.replaceAll("://", "://" + getString(R.string.cat_url_prepend));
                    break;
            }
            return builtURL;
        }

        if (type.equalsIgnoreCase("holdMail")) {

            switch (EnvironmentManager.getMyCurrentEnvironment()) {
                case "DEV":
                    // Only URLs containing "://holdmail" change, and that host label is replaced
                    // by the environment prefix rather than kept.
                    builtURL = builtURL.replaceAll("://holdmail", "://" + getString(R.string.ecom_dev_url_prepend));
                    break;
                case "SIT":
                    builtURL = builtURL.replaceAll("://holdmail", "://" + getString(R.string.ecom_sit_url_prepend));
                    break;
                case "CAT":
                    builtURL = builtURL.replaceAll("://holdmail", "://" + getString(R.string.ecom_cat_url_prepend));
                    break;
            }
            return builtURL;
        }

        switch (EnvironmentManager.getMyCurrentEnvironment()) {
            case "DEV":
                builtURL = builtURL.replaceAll("://", "://" + getString(R.string.dev_url_prepend));
                break;
            case "SIT":
                builtURL = builtURL.replaceAll("://", "://" + getString(R.string.sit_url_prepend));
                break;
            case "CAT":
                builtURL = builtURL.replaceAll("://", "://" + getString(R.string.cat_url_prepend));
                break;
        }
        return builtURL;
    }

    /**
     * Closes the left-edge environment drawer after a selection.
     */
    private void closeEnvironmentDrawer() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    /**
     * Upper-cases the name, stores it through EnvironmentManager and refetches the banner from the
     * matching host. DEV and SIT share the SIT prefix, CAT has its own, and anything else uses the
     * base URL.
     */
    private void changeMyCurrentEnvironment(String newEnvironment){
        newEnvironment = newEnvironment.toUpperCase();
        EnvironmentManager.changeMyCurrentEnvironment(newEnvironment, this);
        AsyncServiceAlert serviceAlertRequest = new AsyncServiceAlert();
        if(newEnvironment.equals("SIT") || newEnvironment.equals("DEV")){
            serviceAlertRequest.execute(Constants.ALERTS_URL.replaceAll("://", "://" + getString(R.string.sit_url_prepend)));
        } else if(newEnvironment.equals("CAT")){
            serviceAlertRequest.execute(Constants.ALERTS_URL.replaceAll("://", "://" + getString(R.string.cat_url_prepend)));
        } else {
            serviceAlertRequest.execute(Constants.ALERTS_URL);
        }
    }

    @Override
    public void onClick(View v){

        // A required update blocks every action routed here and shows the update alert instead.
        if(Updates.UpdateRequired(this)){
            Resources resources = getResources();
            String title = resources.getString(R.string.Updates_Required_Update_Title);
            String body = getApplicationContext().getResources().getString(R.string.Updates_Required_Update_Body);
            String confirmText = getApplicationContext().getResources().getString(R.string.Updates_Required_Update_Confirm_Button_Text);

            Drawable icon = ContextCompat.getDrawable(getApplicationContext(),R.drawable.akqa_alert_icon);

            Updates.displayRequiredUpdateAlert(title, body, confirmText, icon, this);

        }else {
            switch (v.getId()) {

                case R.id.main_scan_button:

                    // Without camera permission the request uses code 103, and
                    // onRequestPermissionsResult re-clicks this button once permission is granted.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // Permission is not granted
                        Permissions.requestCameraPermission(false, MainActivity.this, 103);
                    } else {

                        // The Globals flag is set and its list cleared before ScanActivity starts;
                        // NO_HISTORY keeps that activity out of the back stack once the user
                        // leaves it.
                        Globals.fromHomePage = true;
                        Globals.scanlist.clear();
                        Intent i = new Intent(this, ScanActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(i);
                    }
                    break;

                case R.id.main_track_btn:
                    Intent i = createEmbeddedWebViewIntent(
                            getResources().getString(R.string.webview_links_track_url),
                            getResources().getString(R.string.webview_hook_track_handler),"track");

                    MainActivity.this.startActivity(i);

                    break;

                case R.id.main_locations_btn:
                    // A permission request is made only when location is not granted, was not
                    // denied on this screen and no rationale is due. Otherwise the screen opens
                    // directly.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && !locationDenied &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(
                                    this,
                                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                        // Permission is not granted
                        Permissions.requestLocationPermission(false, MainActivity.this, 104);
                    } else {

                        i = createEmbeddedWebViewIntent(
                                getResources().getString(R.string.webview_links_locations_url),
                                getResources().getString(R.string.webview_hook_locations_handler),"locations");

                        // The extra asks the web view to append to its user-agent string, as the
                        // zip and prices pages also do.
                        i.putExtra(getResources().getString(R.string.webview_append_ua_string), true);

                        MainActivity.this.startActivity(i);
                    }
                    break;

                // External pages open in a Custom Tab and then log an interaction event; the event
                // is logged even when no browser can show the tab.
                case R.id.main_coa_btn:
                    launchExternalWebpage(targetCurrentEnvironment(getResources().getString(R.string.links_external_coa),"changeAddress"));
                    sendGTMTag("GAeventInteraction", "interaction", "nativeapphomescreen.coa_launch");

                    break;

                case R.id.main_stamps_btn:
                    launchExternalWebpage(targetCurrentEnvironment(getResources().getString(R.string.links_external_stamps),"buyStamps"));
                    sendGTMTag("GAeventInteraction", "interaction", "nativeapphomescreen.buystamps_launch");

                    break;

                case R.id.main_ship_btn:
                    launchExternalWebpage(targetCurrentEnvironment(getResources().getString(R.string.links_external_ship_online),"shipOnline"));
                    sendGTMTag("GAeventInteraction", "interaction", "nativeapphomescreen.shiponline_launch");

                    break;
                case R.id.main_zip_btn:

                    // Same permission test as locations, but with code 105, so the result replays
                    // this button instead.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && !locationDenied &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(
                                    this,
                                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                        // Permission is not granted
                        Permissions.requestLocationPermission(false, MainActivity.this, 105);
                    } else {

                        i = createEmbeddedWebViewIntent(
                                getResources().getString(R.string.webview_links_zipcodes_url),
                                getResources().getString(R.string.webview_hook_zipcodes_handler),"zipCode");

                        i.putExtra(getResources().getString(R.string.webview_append_ua_string), true);

                        MainActivity.this.startActivity(i);
                    }
                    break;
                case R.id.main_privacy_policy_link:

                    // The privacy policy opens in WebviewActivity with only a URL, so none of the
                    // JavaScript or hook extras apply; its type reaches the generic prefix rule.
                    i = new Intent(this, WebviewActivity.class);

                    i.putExtra(
                            getResources().getString(R.string.webview_extra_url),
                            targetCurrentEnvironment(
                                    getResources().getString(R.string.webview_links_privacy_url),"privacyPolicy")
                    );

                    startActivity(i);

                    break;
                case R.id.main_contact_us_link:
                    launchExternalWebpage(targetCurrentEnvironment(getResources().getString(R.string.webview_links_contact_url),"contactUs"));
                    sendGTMTag("GAeventInteraction", "interaction", "nativeapphomescreen.contactus_launch");

                    break;
                case R.id.main_informed_delivery_btn:
                    launchExternalWebpage(targetCurrentEnvironment(
                            getResources().getString(R.string.links_external_informed_delivery),
                            "informedDelivery"));
                    sendGTMTag("GAeventInteraction", "interaction", "nativeapphomescreen.informeddelivery_launch");

                    break;
                case R.id.main_holdmail_btn:
                    launchExternalWebpage(targetCurrentEnvironment(
                            getResources().getString(R.string.webview_links_hm_desktop_url),
                            "holdMail"));
                    sendGTMTag("GAeventInteraction", "interaction", "nativeapphomescreen.exit_to_holdMail");

                    break;
                case R.id.main_pickup_btn:
                    Log.d("###Pickup##", "going to: "+getResources().getString(R.string.webview_links_sap_url));

                    // Opens the pickup page with the same hook as the pickup deep link, but with
                    // the type "schedulePickup", which gets the generic prefix.
                    startActivity(createEmbeddedWebViewIntent(
                            getResources().getString(R.string.webview_links_sap_url),
                            getResources().getString(R.string.webview_hook_sap_handler),"schedulePickup"));

                    break;
                case R.id.main_prices_btn:

                    // Prices uses the shared builder and also asks for the user-agent extra.
                    Intent infoIntent = createEmbeddedWebViewIntent(
                            getResources().getString(R.string.webview_links_prices_url),
                            getResources().getString(R.string.webview_hook_prices_handler),"prices");

                    infoIntent.putExtra(getResources().getString(R.string.webview_append_ua_string), true);

                    startActivity(infoIntent);

                    break;
            }
        }
    }

    /**
     * Maps request codes back to buttons: 103 scan, 104 locations, 105 zip codes. A grant
     * re-clicks the button, so onClick now finds the permission and opens the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Make sure it's our original CAMERA request
        if (requestCode == 103) {
            //user allowed camera use
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "Permission granted", Toast.LENGTH_SHORT).show();
                LinearLayout scanButton = (LinearLayout) findViewById(R.id.main_scan_button);
                scanButton.performClick();
            } else {
                // A denied camera request only shows a toast; the scan screen stays closed until a
                // later tap asks again.
                Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT).show(); }
        }
        if (requestCode == 104) {
            //user allowed location services granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "Permission granted", Toast.LENGTH_SHORT).show();
                findViewById(R.id.main_locations_btn).performClick();
            } else {
                Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT).show();
                // Setting locationDenied before the re-click makes onClick skip the request and
                // open the page without location. The flag is never cleared while this activity
                // lives.
                locationDenied = true;
                findViewById(R.id.main_locations_btn).performClick();
            }
        }
        if (requestCode == 105) {
            //user allowed location services granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "Permission granted", Toast.LENGTH_SHORT).show();
                findViewById(R.id.main_zip_btn).performClick();
            } else {
                Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT).show();
                locationDenied = true;
                findViewById(R.id.main_zip_btn).performClick();
            }
        }
    }

    /**
     * Applies the custom action bar layout. On API 23 and up, the light-status-bar flag gives dark
     * status icons over the gray bar set in onCreate.
     */
    private void SetupActionBar() {
        // Make the notification bar icons grey
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // First apply the custom actionbar layout to the actionbar as a custom view:
        ActionBar ab = getSupportActionBar();
        // getSupportActionBar is null when the theme has no action bar, so the custom view is
        // applied only when one exists.
        if (ab != null) {
            ab.setCustomView(R.layout.actionbar_home);
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
        }
    }

    /**
     * Only debuggable builds get this: a saved environment is restored, each drawer button is
     * bound to its environment and the current one is highlighted. Other builds return at once, so
     * the drawer buttons keep no listeners and the long press is never bound.
     */
    private void SetupDebugMode(Bundle savedInstanceState) {
        if ((getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) == 0) return;
        if (savedInstanceState != null && savedInstanceState.getString(getString(R.string.environment_bundle_selection)) != null) {
            EnvironmentManager.changeMyCurrentEnvironment(savedInstanceState.getString(getString(R.string.environment_bundle_selection)), this);
        }
        // The two arrays are paired by index, so environments[n] belongs to buttonIds[n].
        String[] environments = {"PROD", "DEV", "SIT", "CAT"};
        int[] buttonIds = {R.id.drawer_prod_button, R.id.drawer_dev_button, R.id.drawer_sit_button, R.id.drawer_cat_button};
        for (int n = 0; n < 4; n++) {
            final String environment = environments[n];
            // Each click switches environment, refreshes the highlight and closes the drawer, in
            // that order; the final local copy lets the lambda capture this iteration's name.
            findViewById(buttonIds[n]).setOnClickListener(v -> { changeMyCurrentEnvironment(environment); changeDrawerButtonColors(); closeEnvironmentDrawer(); });
        }
        changeDrawerButtonColors();
        // A long press on the action bar opens the drawer; onResume locks it against swipes.
        findViewById(androidx.appcompat.R.id.action_bar).setOnLongClickListener(v -> { ((DrawerLayout) findViewById(R.id.drawerLayout)).openDrawer(Gravity.LEFT); return true; });
    }
}
