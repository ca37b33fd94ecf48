/*
 * Opens MainActivity with view intents that carry migration links, each with a Base64 JSON list in
 * MigrationTools.LINK_PARAMETER. Each open checks that a WebviewActivity is started for the
 * matching page with its bridge handler. The three links are opened in turn within one test, so
 * the final database reads see the tracks, the price and the pickup together. A link with no
 * parameter is expected to save nothing.
 */
package com.dravenix.app.mobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.dravenix.app.R;
import com.dravenix.app.mobile.MainActivity;
import com.dravenix.app.mobile.WebviewActivity;
import com.dravenix.app.mobile.database.savedObjectDB.SavedObjectDbHelper;
import com.dravenix.stubs.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MigrationToolsTest {

    private Activity activity;
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        // MainActivity reads the alert feed and the version from the stand-in server
        server = new AppServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens MainActivity with a migration link and checks the page it opens. */
    private void open(String path, String json, int url, int hook) {
        // The path selects the kind of item here; the JSON is Base64 encoded with NO_WRAP so the
        // query value holds no line break.
        Uri link = new Uri.Builder().scheme("https").authority("dravenix.com").path(path)
                .appendQueryParameter(MigrationTools.LINK_PARAMETER, Base64.encodeToString(json.getBytes(), Base64.NO_WRAP)).build();
        // setup() takes the activity through resume; the page it opened is then taken from the
        // shadow's queue of started intents.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(activity.getString(url), page.getStringExtra(activity.getString(R.string.webview_extra_url)));
        assertEquals(activity.getString(hook), page.getStringExtra(activity.getString(R.string.webview_hook_handler_class)));
    }

    @Test
    public void migrationLinksSaveTheirItemsAndOpenTheirPages() {
        open("uspstrackingmigrate", "{\"trackingNumbers\":[{\"trackingNumber\":\"T1\",\"nickName\":\"gift\"},{\"trackingNumber\":\"T2\"}]}",
                R.string.webview_links_track_url, R.string.webview_hook_track_handler);
        // q=1+2/3 holds characters that URL decoding could alter, and the assertion at the end
        // expects it stored exactly.
        open("uspspricesmigrate", "{\"prices\":[{\"id\":\"P1\",\"mailingDate\":\"d1\",\"priceSearchData\":{\"nickname\":\"box\",\"queryString\":\"q=1+2/3\",\"type\":\"dom\"}}]}",
                R.string.webview_links_prices_url, R.string.webview_hook_prices_handler);
        open("uspspickupmigrate", "{\"savedPickups\":[{\"email\":\"a@b.c\",\"phone\":\"555\",\"confirmationNumber\":\"S1\",\"nickname\":\"office\"}]}",
                R.string.webview_links_sap_url, R.string.webview_hook_sap_handler);

        // activity is the last one opened, and all three links wrote to the same database file.
        SavedObjectDbHelper db = new SavedObjectDbHelper(activity, activity);
        assertEquals(2, db.getAllTracks().size());
        assertEquals("gift", db.getTrackByTrackingNumber("T1").nickname);
        assertEquals("q=1+2/3", db.getPriceByConfirmationNumber("P1").queryString);
        assertEquals("office", db.getSAPByConfirmationNumber("S1").nickname);
    }

    @Test
    public void linkWithNoItemsSavesNothing() {
        activity = Robolectric.buildActivity(Activity.class).create().get();
        // The URL has no query parameter, so there is no list to decode and the track table stays
        // empty.
        MigrationTools.MigrateTracksFromWebToApp("https://dravenix.com/uspstrackingmigrate", activity);
        assertTrue(new SavedObjectDbHelper(activity, activity).getAllTracks().isEmpty());
    }
}
