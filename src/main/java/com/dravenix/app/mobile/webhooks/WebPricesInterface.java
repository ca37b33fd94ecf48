/*
 * Lets a web page list, read, add, rename and delete saved prices through JavaScript bridge
 * methods. Each bridge method opens a new SavedObjectDbHelper on the activity and does its
 * database work on the calling thread. It then posts a Runnable that loads a "javascript:" URL
 * calling the function name the page passed in. List and detail answers are hand-built JSON
 * strings run through the base class's encodeDataToBase64 and passed as one single-quoted
 * argument, while add, edit and delete call their callback with no arguments. The two result hooks
 * from the base class do nothing here.
 */
package com.dravenix.app.mobile.webhooks;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.dravenix.app.mobile.database.savedObjectDB.PriceDbObject;
import com.dravenix.app.mobile.database.savedObjectDB.SavedObjectDbHelper;
import com.dravenix.app.mobile.util.USPSWebView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class WebPricesInterface extends WebInterfaceBase {

    /**
     * Each field records the success callback name from the latest call of its bridge method; the
     * posted Runnables read the method parameter captured at call time instead.
     */
    private String mGetSavedPricesSuccessCallback;
    private String mGetSavedPriceDetailsSuccessCallback;
    private String mAddPriceSuccessCallback;
    private String mEditPriceSuccessCallback;
    private String mDeleteSavedPriceSuccessCallback;

    public WebPricesInterface(Activity activity, USPSWebView webView) {
        super(activity, webView);
    }

    @Override
    public void handleOnPageLoadFinished(Object result) {

        /* no specific action needed here */

    }

    @Override
    public void handleResult(int requestCode, Intent data) {

        /* no specific action needed here */

    }

    /**
     * Sorts and encodes the whole stored list before posting, so only the URL load runs on the
     * WebView's thread; param1 does not affect the result.
     */
    @JavascriptInterface
    public void getSavedPrices(String param1, String onSuccessCallback, String onFailureCallback) {
        mGetSavedPricesSuccessCallback = onSuccessCallback;
        SavedObjectDbHelper dba = new SavedObjectDbHelper(mActivity, mActivity);

        final String returnValue = createJSONFromPricesList(dba.getAllPrices());
        System.out.println(returnValue);

        // WebView calls must happen on its UI thread, while bridge methods run on a separate
        // thread, so loadUrl is posted rather than called directly.
        mWebView.post(new Runnable() {
            public void run() {
                String urlString = "javascript:";
                urlString = urlString + onSuccessCallback;
                // With callback "showPrices" and encoded data "eyJw", the loaded URL is
                // javascript:showPrices('eyJw').
                urlString = urlString.concat("('" + returnValue + "')");
                mWebView.loadUrl(urlString);
            }
        });
    }

    /**
     * Looks the price up by the id given as its confirmation number; a hit is answered with
     * encoded detail JSON on the success callback.
     */
    @JavascriptInterface
    public void getSavedPriceDetails(String priceId, String onSuccessCallback, String onFailureCallback) {
        mGetSavedPriceDetailsSuccessCallback = onSuccessCallback;
        String returnValue;

        SavedObjectDbHelper dba = new SavedObjectDbHelper(mActivity, mActivity);
        PriceDbObject priceDbObject = dba.getPriceByConfirmationNumber(priceId);

        // a price that is not stored (or was just deleted) is answered through the failure callback
        returnValue = priceDbObject == null ? "" : createJSONFromPriceDetails(priceDbObject);
        System.out.println("returnValue");

        // Example: an id with no stored price loads javascript:onFailure(''), where onFailure is
        // whatever failure function name the page passed.
        final String callback = priceDbObject == null ? onFailureCallback : onSuccessCallback;
        mWebView.post(new Runnable() {
            public void run() {
                String urlString = "javascript:";
                urlString = urlString + callback;
                urlString = urlString.concat("('" + returnValue + "')");
                mWebView.loadUrl(urlString);
            }
        });
    }

    /**
     * Builds the record from the page's raw priceData string and stores it with a null second
     * argument; the success callback runs once addPrice returns, with nothing passed back.
     */
    @JavascriptInterface
    public void addPrice(String priceData, String onSuccessCallback, String onFailureCallback) {
        mAddPriceSuccessCallback = onSuccessCallback;
        PriceDbObject priceDbObject = new PriceDbObject(priceData);
        SavedObjectDbHelper dba = new SavedObjectDbHelper(mActivity, mActivity);
        dba.addPrice(priceDbObject, null);
        mWebView.post(new Runnable() {
            public void run() {
                String urlString = "javascript:";
                urlString = urlString + onSuccessCallback;
                urlString = urlString.concat("()");
                mWebView.loadUrl(urlString);
            }
        });
    }

    /**
     * Same flow as addPrice, but the record goes to updatePriceWithNickname, so it changes a
     * stored price instead of adding one.
     */
    @JavascriptInterface
    public void editPrice(String priceData, String onSuccessCallback, String onFailureCallback) {
        mEditPriceSuccessCallback = onSuccessCallback;
        PriceDbObject priceDbObject = new PriceDbObject(priceData);
        SavedObjectDbHelper dba = new SavedObjectDbHelper(mActivity, mActivity);
        dba.updatePriceWithNickname(priceDbObject);
        mWebView.post(new Runnable() {
            public void run() {
                String urlString = "javascript:";
                urlString = urlString + onSuccessCallback;
                urlString = urlString.concat("()");
                mWebView.loadUrl(urlString);
            }
        });
    }

    /**
     * Deletes by the page's id string, then calls the success callback with no arguments.
     */
    @JavascriptInterface
    public void deleteSavedPrice(String priceId, String onSuccessCallback, String onFailureCallback) {
        mDeleteSavedPriceSuccessCallback = onSuccessCallback;
        SavedObjectDbHelper dba = new SavedObjectDbHelper(mActivity, mActivity);
        dba.deletePrice(priceId);
        mWebView.post(new Runnable() {
            public void run() {
                String urlString = "javascript:";
                urlString = urlString + onSuccessCallback;
                urlString = urlString.concat("()");
                mWebView.loadUrl(urlString);
            }
        });
    }

    /**
     * Collections.sort reorders the caller's list in place before it is written out.
     */
    private String createJSONFromPricesList(List<PriceDbObject> priceDbObjects) {
        String jsonValue;
        String returnJSON = "";
        jsonValue = "{\"prices\": [";

        Collections.sort(priceDbObjects, new Comparator<PriceDbObject>() {
            @Override
            public int compare(PriceDbObject o1, PriceDbObject o2) {
                // Plain String order on confirmation numbers, so "A10" sorts before "A9", and both
                // before "B2".
                return o1.confirmationNumber.compareTo(o2.confirmationNumber);
            }
        });

        for (int i = 0; i < priceDbObjects.size(); i++) {

            // A comma goes before every entry but the first; an empty list yields {"prices": []}
            // before encoding.
            if (i > 0) {
                returnJSON = returnJSON.concat(",");
            }

            returnJSON = returnJSON.concat("{\"id\":\""+priceDbObjects.get(i).confirmationNumber+"\",");
            // Only the nickname is escaped with escapeJson; id and mailingDate are written as
            // stored.
            returnJSON = returnJSON.concat("\"nickname\":\""+StringEscapeUtils.escapeJson(priceDbObjects.get(i).nickname)+"\",");
            returnJSON = returnJSON.concat("\"mailingDate\":\""+priceDbObjects.get(i).mailingDate+"\"");

            returnJSON = returnJSON.concat("}");
        }
        jsonValue = jsonValue.concat(returnJSON);
        jsonValue = jsonValue.concat("]}");

        // The encoded string, not the raw JSON, is what reaches the page's callback.
        jsonValue = encodeDataToBase64(jsonValue);

        return jsonValue;
    }

    /**
     * Produces {"id":…,"mailingDate":…,"priceSearchData":{"nickname":…,"queryString":…,"type":…}},
     * with only the nickname escaped, then encodes it the same way as the list.
     */
    private String createJSONFromPriceDetails(PriceDbObject priceDbObject) {
        String returnJSON = "{";
        returnJSON = returnJSON.concat("\"id\":\""+priceDbObject.confirmationNumber+"\",");
        returnJSON = returnJSON.concat("\"mailingDate\":\""+priceDbObject.mailingDate+"\",");
        returnJSON = returnJSON.concat("\"priceSearchData\": {");
        returnJSON = returnJSON.concat("\"nickname\": \""+StringEscapeUtils.escapeJson(priceDbObject.nickname)+"\",");
        returnJSON = returnJSON.concat("\"queryString\": \""+priceDbObject.queryString+"\",");
        returnJSON = returnJSON.concat("\"type\": \""+priceDbObject.priceType+"\"");
        returnJSON = returnJSON.concat("}}");
        returnJSON = encodeDataToBase64(returnJSON);
        return returnJSON;
    }
}
