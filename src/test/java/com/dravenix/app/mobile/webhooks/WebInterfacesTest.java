/*
 * Opens WebviewActivity on each site page with its bridge class through the WebPages helpers,
 * calls the bridge methods the page script would call, and checks the javascript: URL each call
 * hands back. The test names the callbacks: the success name gets the result and the failure name
 * gets an empty string, as in failed(''). Pickup, price and hold-mail calls go through the
 * saved-object database, so later calls in a test see earlier saves, renames and deletes. The
 * track page also covers the camera permission flow and sharing, and the locations page covers
 * environment-specific links and analytics events.
 */
package com.dravenix.app.mobile.webhooks;

import static com.dravenix.app.mobile.WebPages.answer;
import static com.dravenix.app.mobile.WebPages.bridge;
import static com.dravenix.app.mobile.WebPages.client;
import static com.dravenix.app.mobile.WebPages.open;
import static com.dravenix.app.mobile.WebPages.script;
import static com.dravenix.app.mobile.WebPages.webView;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dravenix.app.R;
import com.dravenix.app.mobile.ScanActivity;
import com.dravenix.app.mobile.WebviewActivity;
import com.dravenix.app.mobile.database.savedObjectDB.SapDbObject;
import com.dravenix.app.mobile.database.savedObjectDB.TrackDbObject;
import com.dravenix.app.mobile.util.EnvironmentManager;
import com.dravenix.app.mobile.webhooks.resultObjects.SAPList;
import com.dravenix.app.mobile.webhooks.resultObjects.TrackingList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebInterfacesTest {
    /**
     * The nickname has the shape of an automatic label, and the pickup test expects it to be saved
     * as the confirmation number.
     */
    private static final String PICKUP = "{\"confirmationNumber\":\"WTC1\",\"nickname\":\"Pickup Scheduled for 03/08\",\"email\":\"a@b.com\",\"phone\":\"5551234\"}";

    @After
    public void backToProd() {
        // Tests that switch environment would otherwise leave it changed for the next test.
        EnvironmentManager.changeMyCurrentEnvironment("PROD", null);
    }

    @Test
    public void trackPageGetsItsNumbersOnceAsksForTheCameraAndShares() throws InterruptedException {
        TrackingList numbers = new TrackingList();
        numbers.add(new TrackDbObject("9400111", "gift"));
        // The list passed to open is what the page is given once it loads.
        WebviewActivity page = open("https://tools.dravenix.com/track.htm", "WebTrackInterface", numbers);
        String url = script(page);
        // The first onPageFinished hands the saved numbers to the page's own script function as a
        // single-quoted JSON string.
        client(page).onPageFinished(webView(page), url);
        assertEquals("javascript:window.App.TrackingView.prototype.addScannedLabelsSuccess("
                + "'{\"trackingNumbers\":[{\"trackingNumber\" : \"9400111\",\"nickName\" : \"gift\"}]}')", answer(page));
        // Loading and finishing the same URL again leaves the last script unchanged, so the
        // numbers are handed over once per page.
        webView(page).loadUrl(url);
        client(page).onPageFinished(webView(page), url);
        assertEquals(url, script(page));

        WebTrackInterface track = bridge();
        ShadowActivity shadow = shadowOf(page);
        // Without the camera permission, scan asks for it with request code 103; Robolectric
        // records the request as a started activity with the REQUEST_PERMISSIONS action.
        track.scan(null, null, null);
        assertEquals(103, shadow.getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
        // the page calls scan on the bridge thread; the reason for the camera is still shown
        shadowOf(page.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // scan is called here from another thread, and the rationale dialog appears only after the
        // main looper is idled.
        Thread bridgeThread = new Thread(() -> track.scan(null, null, null));
        bridgeThread.start();
        bridgeThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.Permission_Denied_Camera_Message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Granting the permission and then delivering the result for request 103 is expected to
        // start ScanActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        page.onRequestPermissionsResult(103, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(ScanActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // The first argument is the text to share; the other two are the success and failure
        // callback names.
        track.shareTrackingList("My packages", "shared", "failed");
        ShadowActivity.IntentForResult share = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, share.intent.getAction());
        assertEquals("My packages", share.intent.getStringExtra(Intent.EXTRA_TEXT));
        // Returning RESULT_OK from the share intent calls the success callback with an empty
        // argument.
        shadow.receiveResult(share.intent, Activity.RESULT_OK, new Intent());
        assertEquals("javascript:shared('')", answer(page));
    }

    @Test
    public void pricesPageKeepsItsPricesSortedById() {
        // null means the page gets no saved list on load.
        WebviewActivity page = open("https://postcalc.dravenix.com/Prices", "WebPricesInterface", null);
        WebPricesInterface prices = bridge();
        prices.addPrice(price("20240102", "Box"), "added", "f");
        assertEquals("javascript:added()", answer(page));
        prices.addPrice(price("20240101", "Letter"), "added", "f");
        prices.addPrice(price("20240100", "Old"), "added", "f");
        // The nickname holds escaped quotes so the test can check that they survive storage and
        // the later listing.
        prices.editPrice(price("20240101", "\\\"Card\\\""), "edited", "f");
        assertEquals("javascript:edited()", answer(page));
        // After 20240100 is deleted, the listing gives 20240101 before 20240102 even though
        // 20240102 was added first, so prices come back in ascending id order.
        prices.deleteSavedPrice("20240100", "deleted", "f");
        assertEquals("javascript:deleted()", answer(page));

        prices.getSavedPrices(null, "listed", "f");
        // The listing carries only id, nickname and mailing date; getSavedPriceDetails below
        // returns the full object.
        assertEquals("javascript:listed('{\"prices\": [{\"id\":\"20240101\",\"nickname\":\"\\\"Card\\\"\",\"mailingDate\":\"12/1/2024\"},"
                + "{\"id\":\"20240102\",\"nickname\":\"Box\",\"mailingDate\":\"12/1/2024\"}]}')", answer(page));
        prices.getSavedPriceDetails("20240101", "details", "f");
        assertEquals("javascript:details('" + price("20240101", "\\\"Card\\\"") + "')", answer(page));
        // a price that was just deleted
        prices.getSavedPriceDetails("20240100", "details", "failed");
        // An id with no saved price goes to the failure callback with an empty argument.
        assertEquals("javascript:failed('')", answer(page));
    }

    /** The shape getSavedPriceDetails gives the page, which addPrice and editPrice read back. */
    private static String price(String id, String nickname) {
        // The spacing and quoting match the details output exactly, because the assertion compares
        // whole strings.
        return "{\"id\":\"" + id + "\",\"mailingDate\":\"12/1/2024\",\"priceSearchData\": {\"nickname\": \"" + nickname
                + "\",\"queryString\": \"o=1\",\"type\": \"Domestic\"}}";
    }

    @Test
    public void pickupPageSavesNamesAndDeletesPickups() {
        WebviewActivity page = open("https://tools.dravenix.com/schedule-pickup.htm", "WebSAPInterface", null);
        WebSAPInterface pickups = bridge();
        pickups.addPickup(PICKUP, "added", "f");
        assertEquals("javascript:added()", answer(page));
        // the default name is shown as the confirmation number
        String saved = "{\"savedPickups\": [{\"email\":\"a@b.com\",\"phone\":\"5551234\","
                + "\"confirmationNumber\":\"WTC1\",\"nickname\":\"WTC1\",\"reminderInfo\": {\"date\":\"\"}}]}";
        // An empty confirmation number asks for every saved pickup; the list is wrapped in
        // savedPickups with an empty reminder date.
        pickups.getScheduledPickups("", "listed", "f");
        assertEquals("javascript:listed('" + saved + "')", answer(page));

        // A real nickname, with its escaped quotes, is kept in place of the confirmation number.
        pickups.updatePickupWithNickname(PICKUP.replace("Pickup Scheduled for 03/08", "\\\"Office\\\""), "renamed", "f");
        assertEquals("javascript:renamed()", answer(page));
        pickups.getScheduledPickups("WTC1", "one", "f");
        assertEquals("javascript:one('" + saved.replace("\"nickname\":\"WTC1\"", "\"nickname\":\"\\\"Office\\\"\"") + "')", answer(page));

        pickups.deleteSavedPickup("WTC1", "deleted", "f");
        assertEquals("javascript:deleted()", answer(page));
        pickups.getScheduledPickups("", "listed", "f");
        assertEquals("javascript:listed('{\"savedPickups\": []}')", answer(page));
        pickups.addPickup(PICKUP, "added", "f");
        // The callbacks are null here, and the listing that follows shows the cancelled pickup is
        // no longer saved.
        pickups.cancelPickupRequest("WTC1", null, null);
        pickups.getScheduledPickups("", "cancelled", "f");
        assertEquals("javascript:cancelled('{\"savedPickups\": []}')", answer(page));
    }

    @Test
    public void pickupPageGetsTheSavedPickupsOnLoad() {
        SAPList list = new SAPList();
        // The apostrophe tests escaping, because the single-quoted script argument must carry it
        // as \'.
        list.getList().add(new SapDbObject(PICKUP.replace("Pickup Scheduled for 03/08", "Mom's")));
        WebviewActivity page = open("https://tools.dravenix.com/schedule-pickup.htm", "WebSAPInterface", list);
        client(page).onPageFinished(webView(page), script(page));
        // On load the pickup page gets a savePickupNum call with the confirmation number and
        // nickname rather than a JSON list.
        assertEquals("javascript:window.pickupCookie.savePickupNum('WTC1','Mom\\'s')", script(page));
    }

    @Test
    public void holdMailPageSavesListsAndRemovesHoldMails() {
        WebviewActivity page = open("https://holdmail.dravenix.com/holdmail/", "WebMailInterface", null);
        WebHoldMailInterface holdMail = bridge();
        holdMail.addHoldMail(holdMail("HM1"), "added", "f");
        assertEquals("javascript:added()", answer(page));
        holdMail.addHoldMail(holdMail("HM2"), "added", "f");
        holdMail.addHoldMail(holdMail("HM3"), "added", "f");
        // Once HM1 is removed and HM3 cancelled, only HM2 is listed, so cancelling also removes
        // the saved hold.
        holdMail.removeHoldMail("HM1", "removed", "f");
        assertEquals("javascript:removed()", answer(page));
        holdMail.cancelHoldMailRequest("{\"confirmationNumber\":\"HM3\"}", "cancelled", "f");
        assertEquals("javascript:cancelled()", answer(page));

        holdMail.getHoldMails(null, "listed", "f");
        // The listing leaves out the address that was saved with each hold.
        assertEquals("javascript:listed('{\"savedRequests\": [{\"email\":\"a@b.com\",\"phone\":\"5551234\",\"confirmationNumber\":\"HM2\","
                + "\"startDate\":\"03/01/2030\",\"resumeDeliveryDate\":\"03/05/2030\",\"nickname\":\"Home\",\"reminderInfo\": {\"date\":\"\"}}]}')",
                answer(page));
    }

    private static String holdMail(String number) {
        return "{\"confirmationNumber\":\"" + number + "\",\"nickname\":\"Home\",\"email\":\"a@b.com\",\"phone\":\"5551234\","
                + "\"address\":\"1 Main St\",\"startDate\":\"03/01/2030\",\"resumeDeliveryDate\":\"03/05/2030\"}";
    }

    @Test
    public void locationsPageOpensTheDesktopPageOfTheEnvironmentAndLogsEvents() {
        WebviewActivity page = open("https://tools.dravenix.com/locations.htm", "WebLocationsInterface", null);
        WebLocationsInterface locations = bridge();
        // In PROD the desktop link host has no prefix; after switching to SIT it gets sit-.
        locations.launchDesktopRCASChromeTab("1390");
        assertEquals("https://tools.dravenix.com/find-location-details.htm?locationId=1390",
                shadowOf(page).getNextStartedActivity().getDataString());
        EnvironmentManager.changeMyCurrentEnvironment("SIT", page);
        locations.launchDesktopRCASChromeTab("1390");
        assertEquals("https://sit-tools.dravenix.com/find-location-details.htm?locationId=1390",
                shadowOf(page).getNextStartedActivity().getDataString());

        // Clearing the log makes the three events below sit at indexes 0 to 2.
        ShadowLog.clear();
        locations.logGTMEvent("{\"event\":\"GAeventInteraction\",\"interaction\":\"locations.search\",\"section\":\"locations\"}");
        locations.gtmPageView("{\"event\":\"GAscreenview\",\"name\":\"locations\"}");
        // With no event key the logged name is none, and the parameters are logged sorted by key:
        // interaction, nearby, zoom.
        locations.gtmClickEvent("{\"interaction\":\"map\",\"zoom\":12,\"nearby\":true}");
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("FirebaseAnalytics");
        assertEquals("GAeventInteraction interaction=locations.search section=locations", events.get(0).msg);
        assertEquals("GAscreenview name=locations", events.get(1).msg);
        assertEquals("none interaction=map nearby=true zoom=12", events.get(2).msg);
    }
}
