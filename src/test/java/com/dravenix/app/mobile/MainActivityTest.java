/*
 * Robolectric tests that drive the home screen as a user would. Each test sets the AppServer
 * stub's alert markup and store version, launches MainActivity and idles the main looper so
 * results posted there are applied. It then clicks views and inspects the next started intent or
 * the latest dialog. setUp makes AsyncTask work run inline, so the alert feed and the version
 * check finish during launch and only their main-thread results wait for the idle. tearDown stops
 * the server, removes the address recorder and puts the environment back to PROD, so a drawer
 * switch made in one test is not where the next one starts.
 */
package com.dravenix.app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.dravenix.app.R;
import com.dravenix.app.mobile.util.BackAwareEditText;
import com.dravenix.app.mobile.util.Constants;
import com.dravenix.app.mobile.util.EnvironmentManager;
import com.dravenix.app.mobile.util.RequestedAddresses;
import com.dravenix.app.mobile.webhooks.resultObjects.TrackingList;
import com.dravenix.stubs.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * All thirteen home buttons and links. The version-block test clicks each one and expects an
     * update dialog instead of a new screen.
     */
    private static final int[] HOME_BUTTONS = {R.id.main_scan_button, R.id.main_track_btn, R.id.main_locations_btn,
            R.id.main_zip_btn, R.id.main_prices_btn, R.id.main_pickup_btn, R.id.main_stamps_btn, R.id.main_ship_btn,
            R.id.main_coa_btn, R.id.main_informed_delivery_btn, R.id.main_holdmail_btn, R.id.main_privacy_policy_link,
            R.id.main_contact_us_link};

    /**
     * Stub for the alert feed and the store version. A new one is made for each test and stopped
     * in tearDown.
     */
    private AppServer server;
    /**
     * Records the addresses the app requests. The environment test reads its list to see which
     * alert host a switch contacts.
     */
    private RequestedAddresses requests;

    @Before
    public void setUp() throws Exception {
        server = new AppServer();
        requests = RequestedAddresses.install();
        // the alert feed and the version check run at once, their results on the next idle
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        server.stop();
        requests.uninstall();
        EnvironmentManager.changeMyCurrentEnvironment("PROD", null);
    }

    /**
     * setup() runs the activity through to resumed. The idle afterwards lets the banner and
     * version state, delivered through the main looper, settle before a test looks at the screen.
     */
    private MainActivity launch() {
        return idle(Robolectric.buildActivity(MainActivity.class).setup()).get();
    }

    /**
     * Idles the main looper and hands back its argument unchanged, so idling can wrap a controller
     * or the latest dialog inline.
     */
    private static <T> T idle(T value) {
        shadowOf(Looper.getMainLooper()).idle();
        return value;
    }

    /**
     * Idles first so that pending results are in place, then clicks and reports where the click
     * went. An explicit intent carries its address in the webview_extra_url extra. An intent
     * without a component is an external view intent, and its address is its data string.
     */
    private static String opened(MainActivity home, int id) {
        idle(home).findViewById(id).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        return next.getComponent() != null ? next.getStringExtra("webview_extra_url") : next.getDataString();
    }

    @Test
    public void serviceAlertShowsInTheBannerAndItsLinkOpens() {
        // Markup with one marked link. The banner must show the text with its tags stripped, and
        // the link's href becomes the banner's target.
        server.setAlertMarkup("<p>Storm delays. <a class=\"alert-active-link\" href=\"https://dravenix.com/alerts\">More</a></p>");
        ActivityController<MainActivity> controller = idle(Robolectric.buildActivity(MainActivity.class).setup());
        MainActivity home = controller.get();
        View banner = home.findViewById(R.id.service_alert_include);
        TextView text = home.findViewById(R.id.service_alert_text);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Storm delays. More", text.getText().toString().trim());
        // The banner starts collapsed at one line, and its button toggles between four lines and
        // one.
        assertEquals(1, text.getMaxLines());
        home.findViewById(R.id.service_alert_button).performClick();
        assertEquals(4, text.getMaxLines());
        home.findViewById(R.id.service_alert_button).performClick();
        assertEquals(1, text.getMaxLines());
        assertEquals("https://dravenix.com/alerts", opened(home, R.id.service_alert_text));

        // After the pause and resume the activity picks up the new, empty markup and hides the
        // banner completely, with GONE rather than blank text.
        server.setAlertMarkup("");
        idle(controller.pause().resume());
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void theAlertLinkIsTheLastMarkedOneAndHashOrNoMarkMeansNone() {
        // When two links are marked, the later one wins.
        server.setAlertMarkup("<a class=\"alert-active-link\" href=\"https://a.example/1\">one</a> <a class=\"alert-active-link\" href=\"https://a.example/2\">two</a>");
        assertEquals("https://a.example/2", opened(launch(), R.id.service_alert_text));
        // An href of # counts as no link, so the text gets no click listener.
        server.setAlertMarkup("<a class=\"alert-active-link\" href=\"#\">none</a>");
        assertFalse(launch().findViewById(R.id.service_alert_text).hasOnClickListeners());
        // A link without the marking class is ignored as well.
        server.setAlertMarkup("<a href=\"https://a.example/3\">unmarked</a>");
        assertFalse(launch().findViewById(R.id.service_alert_text).hasOnClickListeners());
        // a feed cut short after the marked link
        server.setAlertMarkup("<p>Closed today <a class=\"alert-active-link\" href=\"https://a.example/4\"");
        assertFalse(launch().findViewById(R.id.service_alert_text).hasOnClickListeners());
    }

    @Test
    public void enterOpensTrackingForNineTo36CharactersAndWarnsOtherwise() {
        MainActivity home = launch();
        BackAwareEditText field = home.findViewById(R.id.main_tracking_number);
        // Nine characters is the lower bound and is already enough to open tracking.
        field.setText("940010000");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(home.getString(R.string.webview_links_track_url), page.getStringExtra("webview_extra_url"));
        assertEquals(home.getString(R.string.webview_hook_track_handler), page.getStringExtra("webview_hook_handler_class"));
        // The page is told to handle results, and the entered number travels along as the first
        // entry of a TrackingList.
        assertTrue(page.getBooleanExtra("webview_handle_results", false));
        TrackingList numbers = (TrackingList) page.getSerializableExtra("webview_handle_results_object");
        assertEquals("940010000", numbers.getList().get(0).trackingNumber);

        // Eight characters, a number past the upper bound and empty text. None of these may start
        // a screen.
        for (String number : new String[]{"94001000", "9400100000000000000000000000000000001", ""}) {
            Dialog before = ShadowDialog.getLatestDialog();
            field.setText(number);
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            Dialog shown = idle(ShadowDialog.getLatestDialog());
            assertNull(shadowOf(home).getNextStartedActivity());
            // Empty text is ignored silently: the latest dialog is still the one from before the
            // key press. The other inputs raise the invalid-number dialog, which is dismissed so
            // the next round starts without it.
            if (number.isEmpty()) {
                assertSame(before, shown);
            } else {
                assertEquals(home.getString(R.string.modal_invalid_track_message), ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
                shown.dismiss();
            }
        }
    }

    @Test
    public void homeButtonsAndLinksOpenTheirPages() {
        // one request at a time, as the permission dialog allows
        int[][] permissionFirst = {{R.id.main_locations_btn, 104}, {R.id.main_zip_btn, 105}, {R.id.main_scan_button, 103}};
        // A fresh activity is used for each button, because a click leaves its permission request
        // pending on that activity.
        for (int[] button : permissionFirst) {
            MainActivity asking = launch();
            asking.findViewById(button[0]).performClick();
            assertEquals(button[1], shadowOf(asking).getLastRequestedPermission().requestCode);
            // a denial, permanent or not, opens a location page without asking again
            shadowOf(asking).clearNextStartedActivities();
            // The denial carries no permission names. The expectation is true for codes 104 and
            // 105 and false for 103, so a denied scan must not open a web page.
            asking.onRequestPermissionsResult(button[1], new String[0], new int[]{PackageManager.PERMISSION_DENIED});
            Intent next = shadowOf(asking).getNextStartedActivity();
            assertEquals(button[1] != 103, next != null && next.hasExtra("webview_extra_url"));
        }
        MainActivity home = launch();
        // With location and camera granted, the later clicks go straight through without
        // permission prompts.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);

        // Pairs of a button id and the string resource holding the address it must open. Web-view
        // pages and external links are mixed, and opened() reads either kind.
        int[][] pages = {{R.id.main_track_btn, R.string.webview_links_track_url}, {R.id.main_locations_btn, R.string.webview_links_locations_url},
                {R.id.main_zip_btn, R.string.webview_links_zipcodes_url}, {R.id.main_prices_btn, R.string.webview_links_prices_url},
                {R.id.main_pickup_btn, R.string.webview_links_sap_url}, {R.id.main_privacy_policy_link, R.string.webview_links_privacy_url},
                {R.id.main_stamps_btn, R.string.links_external_stamps}, {R.id.main_ship_btn, R.string.links_external_ship_online},
                {R.id.main_coa_btn, R.string.links_external_coa}, {R.id.main_informed_delivery_btn, R.string.links_external_informed_delivery},
                {R.id.main_holdmail_btn, R.string.webview_links_hm_desktop_url}, {R.id.main_contact_us_link, R.string.webview_links_contact_url}};
        for (int[] button : pages) {
            assertEquals(home.getString(button[1]), opened(home, button[0]));
        }
        // The first five web-view pages also carry the name of a hook handler class in their
        // intent.
        int[][] hooks = {{R.id.main_track_btn, R.string.webview_hook_track_handler}, {R.id.main_locations_btn, R.string.webview_hook_locations_handler},
                {R.id.main_zip_btn, R.string.webview_hook_zipcodes_handler}, {R.id.main_prices_btn, R.string.webview_hook_prices_handler},
                {R.id.main_pickup_btn, R.string.webview_hook_sap_handler}};
        for (int[] button : hooks) {
            home.findViewById(button[0]).performClick();
            assertEquals(home.getString(button[1]), shadowOf(home).getNextStartedActivity().getStringExtra("webview_hook_handler_class"));
        }

        // The terms link is a ClickableSpan inside the text, not a view, so its first span is
        // clicked directly.
        TextView terms = home.findViewById(R.id.main_terms_conditions);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        assertEquals(home.getString(R.string.webview_links_terms_url), shadowOf(home).getNextStartedActivity().getStringExtra("webview_extra_url"));
        // With the camera granted, scan opens ScanActivity instead of a web page.
        home.findViewById(R.id.main_scan_button).performClick();
        assertEquals(ScanActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(((TextView) home.findViewById(R.id.main_copyright_info)).getText().toString()
                .contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
    }

    @Test
    public void aNewerStoreVersionBlocksEveryButtonUntilItIsInstalled() throws Exception {
        // versionCode of the installed package. The server reports one more than this, so the
        // store version counts as newer.
        int installed = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("com.dravenix.app", 0).versionCode;
        server.setAndroidVersion(String.valueOf(installed + 1));
        MainActivity home = launch();
        // Each click must bring up a new dialog that is showing, checked by identity against the
        // previous latest one, and must start nothing.
        for (int id : HOME_BUTTONS) {
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            home.findViewById(id).performClick();
            AlertDialog update = idle(ShadowAlertDialog.getLatestAlertDialog());
            assertTrue(update != before && update.isShowing());
            assertEquals(home.getString(R.string.Updates_Required_Update_Title), shadowOf(update).getTitle().toString());
            assertNull(shadowOf(home).getNextStartedActivity());
        }
        // Accepting the update dialog opens the app's store listing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(home);
        assertEquals("market://details?id=com.dravenix.app", shadowOf(home).getNextStartedActivity().getDataString());

        // The focus change on the tracking field is delivered by calling its listener directly,
        // and it too must raise a new dialog.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        View field = home.findViewById(R.id.main_tracking_number);
        field.getOnFocusChangeListener().onFocusChange(field, true);
        assertTrue(idle(ShadowAlertDialog.getLatestAlertDialog()) != before);
        // Cleared so that the next latest dialog can only come from the web page.
        ShadowAlertDialog.reset();
        // A tracking page also shows the update dialog as soon as its page load starts.
        WebviewActivity page = WebPages.open(home.getString(R.string.webview_links_track_url), "WebTrackInterface", null);
        WebPages.client(page).onPageStarted(WebPages.webView(page), WebPages.script(page), null);
        AlertDialog load = idle(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(home.getString(R.string.Updates_Required_Update_Title), shadowOf(load).getTitle().toString());

        // Back at the installed version, a fresh launch lets the buttons through again.
        server.setAndroidVersion(String.valueOf(installed));
        home = launch();
        home.findViewById(R.id.main_track_btn).performClick();
        assertEquals(WebviewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ratingRequestComesEveryFifthOpeningUntilAccepted() {
        // Two rounds. In each, openings one to four show no dialog and the fifth shows the rating
        // request. Round 0 declines it and the count starts over; round 1 accepts it and opens the
        // store listing.
        for (int round = 0; round < 2; round++) {
            for (int opening = 1; opening < 5; opening++) {
                launch();
                assertNull(ShadowAlertDialog.getLatestAlertDialog());
            }
            MainActivity home = launch();
            AlertDialog request = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(home.getString(R.string.Ratings_Request_Title), shadowOf(request).getTitle().toString());
            request.getButton(round == 0 ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
            idle(home);
            // Reset so that the next round's first four openings see no leftover dialog.
            ShadowAlertDialog.reset();
            if (round == 1) {
                assertEquals("market://details?id=com.dravenix.app", shadowOf(home).getNextStartedActivity().getDataString());
            }
        }
        // Once the request has been accepted, five more openings bring no request.
        for (int opening = 0; opening < 5; opening++) {
            launch();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Marks the application debuggable before building, as the environment tests need. A non-null
     * bundle recreates the activity from saved state.
     */
    private static MainActivity debugLaunch(Bundle state) {
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        return idle(state == null ? controller.setup() : controller.setup(state)).get();
    }

    /** Runs the drawer's slide, which Robolectric does not draw. */
    private static boolean drawerOpen(MainActivity home) {
        // 40 frames of 20 ms give 800 ms of looper time, with computeScroll advancing the slide on
        // each frame, so the drawer reaches its final state.
        DrawerLayout drawer = home.findViewById(R.id.drawerLayout);
        for (int frame = 0; frame < 40; frame++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return drawer.isDrawerOpen(Gravity.LEFT);
    }

    /**
     * A long press on the action bar opens the drawer, and picking an environment button must
     * close it again.
     */
    private static void switchTo(MainActivity home, int button) {
        idle(home).findViewById(androidx.appcompat.R.id.action_bar).performLongClick();
        assertTrue(drawerOpen(home));
        home.findViewById(button).performClick();
        assertFalse(drawerOpen(home));
    }

    @Test
    public void environmentDrawerSwitchesTheAddressesAndSurvivesRecreation() {
        server.setAlertMarkup("<p>Alert</p>");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // Set before setup so that the very first launch already runs as debuggable.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        MainActivity home = idle(controller.setup()).get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.service_alert_include).getVisibility());
        switchTo(home, R.id.drawer_dev_button);
        assertEquals("DEV", EnvironmentManager.getMyCurrentEnvironment());
        // The chosen environment's button turns white and the others stay black.
        assertEquals(Color.WHITE, ((Button) home.findViewById(R.id.drawer_dev_button)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((Button) home.findViewById(R.id.drawer_prod_button)).getCurrentTextColor());
        assertEquals("https://dev-tools.dravenix.com/track.htm", opened(home, R.id.main_track_btn));
        // the DEV feed lives on another host, which this machine does not reach
        assertEquals(View.GONE, home.findViewById(R.id.service_alert_include).getVisibility());

        // The state is saved and the environment reset to PROD behind the activity. The recreated
        // activity must read DEV back from the bundle.
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        EnvironmentManager.changeMyCurrentEnvironment("PROD", null);
        MainActivity recreated = debugLaunch(state);
        assertEquals("DEV", EnvironmentManager.getMyCurrentEnvironment());
        assertEquals(Color.WHITE, ((Button) recreated.findViewById(R.id.drawer_dev_button)).getCurrentTextColor());
    }

    @Test
    public void eachEnvironmentRewritesItsAddresses() {
        // Each row holds the drawer button, then the expected track, stamps, contact, hold-mail
        // and informed-delivery addresses, then the prefix placed in front of the alert host. DEV
        // shares SIT's prefix and informed-delivery address.
        Object[][] environments = {
                {R.id.drawer_dev_button, "https://dev-tools.dravenix.com/track.htm", "https://dev.dravenix.com/stamps",
                        "https://dev.dravenix.com/help/contact-us.htm", "https://holdmail-dev.dravenix.com/holdmail/",
                        "https://sit-informeddelivery.dravenix.com/box/pages/intro/start.action", "sit-"},
                {R.id.drawer_sit_button, "https://sit-tools.dravenix.com/track.htm", "https://sit.dravenix.com/stamps",
                        "https://sit.dravenix.com/help/contact-us.htm", "https://holdmail-sit.dravenix.com/holdmail/",
                        "https://sit-informeddelivery.dravenix.com/box/pages/intro/start.action", "sit-"},
                {R.id.drawer_cat_button, "https://cat-tools.dravenix.com/track.htm", "https://cat.dravenix.com/stamps",
                        "https://cat.dravenix.com/help/contact-us.htm", "https://holdmail-cat.dravenix.com/holdmail/",
                        "https://cat-informeddelivery.dravenix.com/box/pages/intro/start.action", "cat-"},
                {R.id.drawer_prod_button, "https://tools.dravenix.com/track.htm", "https://dravenix.com/stamps",
                        "https://dravenix.com/help/contact-us.htm", "https://holdmail.dravenix.com/holdmail/",
                        "https://informeddelivery.dravenix.com/box/pages/intro/start.action", ""}};
        MainActivity home = debugLaunch(null);
        for (Object[] environment : environments) {
            // Cleared so that index 0 is the first request after the switch, which is the alert
            // feed.
            requests.addresses.clear();
            switchTo(home, (Integer) environment[0]);
            // The prefix goes right after the scheme; for example "cat-" turns :// into ://cat-.
            // PROD's empty prefix leaves ALERTS_URL unchanged.
            assertEquals(Constants.ALERTS_URL.replace("://", "://" + environment[6]), requests.addresses.get(0));
            // The button order matches columns 1 to 5 of the row.
            int[] buttons = {R.id.main_track_btn, R.id.main_stamps_btn, R.id.main_contact_us_link, R.id.main_holdmail_btn, R.id.main_informed_delivery_btn};
            for (int n = 0; n < buttons.length; n++) {
                assertEquals(environment[n + 1], opened(home, buttons[n]));
            }
        }
    }
}
