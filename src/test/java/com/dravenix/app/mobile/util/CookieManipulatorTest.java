/*
 * Drives the tracking WebviewActivity through its lifecycle to check the round trip between the
 * track table and the tracking cookie. Starting the page is expected to write the saved tracks
 * into the cookie as Base64 JSON under CookieManipulator.COOKIE_NAME. Pausing it is expected to
 * replace the table with the list the cookie then holds.
 */
package com.dravenix.app.mobile.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.webkit.CookieManager;

import com.dravenix.app.R;
import com.dravenix.app.mobile.WebviewActivity;
import com.dravenix.app.mobile.database.savedObjectDB.SavedObjectDbHelper;
import com.dravenix.app.mobile.database.savedObjectDB.TrackDbObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CookieManipulatorTest {

    @Test
    public void resumeWritesTrackTableToCookieAndPauseSavesCookieToTrackTable() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Here the second constructor argument is null, unlike the database tests, which pass the
        // activity.
        SavedObjectDbHelper db = new SavedObjectDbHelper(app, null);
        db.addTrack(new TrackDbObject("T1", "gift"), null);
        String trackUrl = app.getString(R.string.webview_links_track_url);
        // the intent MainActivity builds for the tracking page
        Intent intent = new Intent(app, WebviewActivity.class)
                .putExtra(app.getString(R.string.webview_extra_url), trackUrl)
                .putExtra(app.getString(R.string.webview_allow_js), true)
                .putExtra(app.getString(R.string.webview_hook_handler_class), app.getString(R.string.webview_hook_track_handler));

        // setup() runs create, start and resume, so the cookie has been written before it is read
        // below.
        ActivityController<WebviewActivity> page = Robolectric.buildActivity(WebviewActivity.class, intent).setup();

        // trim drops spaces around the pair, and index 0 shows the named cookie comes first.
        String cookie = CookieManager.getInstance().getCookie(trackUrl).trim();
        String prefix = CookieManipulator.COOKIE_NAME + "=";
        assertEquals(0, cookie.indexOf(prefix));
        // Base64.DEFAULT decoding also reads the NO_WRAP output written by the test.
        JSONArray saved = new JSONObject(new String(Base64.decode(cookie.substring(prefix.length()), Base64.DEFAULT)))
                .getJSONArray("trackingNumbers");
        assertEquals(1, saved.length());
        assertEquals("T1", saved.getJSONObject(0).getString("trackingNumber"));
        assertEquals("gift", saved.getJSONObject(0).getString("nickName"));

        // the page replaces its list: T1 removed, two numbers added
        String list = "{\"trackingNumbers\":[{\"trackingNumber\":\"T2\",\"nickName\":\"shoes\"},{\"trackingNumber\":\"T3\"}]}";
        CookieManager.getInstance().setCookie(trackUrl, prefix + Base64.encodeToString(list.getBytes(), Base64.NO_WRAP));
        // Pausing reads the cookie back. T1 is absent afterwards and two rows remain, so the
        // cookie list replaces the table rather than merging into it.
        page.pause();

        assertEquals(2, db.getAllTracks().size());
        assertEquals("shoes", db.getTrackByTrackingNumber("T2").nickname);
        assertEquals("", db.getTrackByTrackingNumber("T3").nickname);
    }
}
