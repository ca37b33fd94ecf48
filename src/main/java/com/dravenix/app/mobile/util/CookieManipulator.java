package com.dravenix.app.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.webkit.CookieManager;

import com.dravenix.app.mobile.database.savedObjectDB.SavedObjectDbHelper;
import com.dravenix.app.mobile.database.savedObjectDB.TrackDbObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Moves the user's tracking numbers between the tracking page's cookie and TrackTable.
 *
 * The tracking page keeps them in one cookie, savedTracks, on the host of webview_links_track_url
 * (TRACK_URL below, which must match that string's host), path "/". Its value is the base64
 * (standard alphabet, no line breaks) of UTF-8 JSON in the shape WebTrackInterface hands the page:
 * {"trackingNumbers":[{"trackingNumber":"...","nickName":"..."}]}; nickName may be left out.
 */
public class CookieManipulator {

    public static final String TRACK_URL = "https://tools.dravenix.com";
    public static final String COOKIE_NAME = "savedTracks";

    /**
     * The tracks in the cookie, or an empty list when there is no cookie.
     */
    public ArrayList<TrackDbObject> getTracksFromCookie(){
        ArrayList<TrackDbObject> trackList = new ArrayList<TrackDbObject>();
        String cookies = CookieManager.getInstance().getCookie(TRACK_URL);
        if (cookies == null)
            return trackList;

        for (String cookie : cookies.split(";")) {
            cookie = cookie.trim();
            if (cookie.startsWith(COOKIE_NAME + "=")) {
                String json = new String(Base64.decode(cookie.substring(COOKIE_NAME.length() + 1), Base64.DEFAULT), StandardCharsets.UTF_8);
                try {
                    JSONArray items = new JSONObject(json).getJSONArray("trackingNumbers");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        trackList.add(new TrackDbObject(item.getString("trackingNumber"), item.optString("nickName", null)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return trackList;
    }

    /**
     * Replaces TrackTable with the tracks in the cookie.
     * @param context the activity
     */
    public void pushTracksToDB(Context context){
        ArrayList<TrackDbObject> trackList = getTracksFromCookie();
        SavedObjectDbHelper sodb = new SavedObjectDbHelper(context, (Activity) context);
        sodb.deleteAllTracks();
        for (int i = 0; i < trackList.size(); i++)
            sodb.addTrack(trackList.get(i), null);
    }

    /**
     * Writes TrackTable into the cookie.
     * @param context the activity
     */
    public void pullTracksFromDB(Context context){
        SavedObjectDbHelper sodb = new SavedObjectDbHelper(context, (Activity) context);
        ArrayList<TrackDbObject> trackList = sodb.getAllTracks();

        JSONArray items = new JSONArray();
        try {
            for (int i = 0; i < trackList.size(); i++) {
                JSONObject item = new JSONObject();
                item.put("trackingNumber", trackList.get(i).trackingNumber);
                item.put("nickName", trackList.get(i).nickname);
                items.put(item);
            }
            String json = new JSONObject().put("trackingNumbers", items).toString();
            String value = Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            CookieManager.getInstance().setCookie(TRACK_URL, COOKIE_NAME + "=" + value + "; path=/");
            CookieManager.getInstance().flush();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
