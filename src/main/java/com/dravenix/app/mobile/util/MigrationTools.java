package com.dravenix.app.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.dravenix.app.mobile.database.savedObjectDB.PriceDbObject;
import com.dravenix.app.mobile.database.savedObjectDB.SapDbObject;
import com.dravenix.app.mobile.database.savedObjectDB.SavedObjectDbHelper;
import com.dravenix.app.mobile.database.savedObjectDB.TrackDbObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Saves the tracks, prices and pickups that the web site hands to the app through a link that
 * opens MainActivity (the manifest's filter), for example https://dravenix.com/uspstrackingmigrate?data=...
 *
 * The query parameter "data" holds base64 (standard alphabet, percent-encoded like any query
 * value) of UTF-8 JSON in the shape the bridges use for that object:
 * - tracks: {"trackingNumbers":[{"trackingNumber":"...","nickName":"..."}]} (WebTrackInterface)
 * - prices: {"prices":[{"id":"...","mailingDate":"...","priceSearchData":{"nickname":"...","queryString":"...","type":"..."}}]}
 *   (each item as WebPricesInterface's price details)
 * - pickups: {"savedPickups":[{"email":"...","phone":"...","confirmationNumber":"...","nickname":"..."}]}
 *   (WebSAPInterface)
 * A link without the parameter saves nothing. Items with a number already saved replace it.
 */
public class MigrationTools {

    public static final String LINK_PARAMETER = "data";

    public static void MigrateTracksFromWebToApp(String link, Context context){
        SavedObjectDbHelper sodb = new SavedObjectDbHelper(context, (Activity) context);
        JSONArray items = getItemsFromLink(link, "trackingNumbers");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            sodb.addTrack(new TrackDbObject(item.optString("trackingNumber"), item.optString("nickName", null)), null);
        }
    }

    public static void MigratePricesFromWebToApp(String link, Context context){
        SavedObjectDbHelper sodb = new SavedObjectDbHelper(context, (Activity) context);
        JSONArray items = getItemsFromLink(link, "prices");
        for (int i = 0; i < items.length(); i++)
            sodb.addPrice(new PriceDbObject(items.optJSONObject(i).toString()), null);
    }

    public static void MigrateSapsFromWebToApp(String link, Context context){
        SavedObjectDbHelper sodb = new SavedObjectDbHelper(context, (Activity) context);
        JSONArray items = getItemsFromLink(link, "savedPickups");
        for (int i = 0; i < items.length(); i++)
            sodb.addSAP(new SapDbObject(items.optJSONObject(i).toString()), null);
    }

    /**
     * The list listName of the link's data, or an empty list when the link has no data.
     */
    private static JSONArray getItemsFromLink(String link, String listName){
        String data = Uri.parse(link).getQueryParameter(LINK_PARAMETER);
        if (data == null)
            return new JSONArray();

        String json = new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
        try {
            return new JSONObject(json).getJSONArray(listName);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

}
