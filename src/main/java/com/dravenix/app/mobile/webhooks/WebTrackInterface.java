/*
 * Connects the tracking web page to barcode scanning, sharing of a tracking list and contact
 * picking. scan checks the camera permission and either asks for it, with an explanation dialog
 * when Android suggests one, or starts ScanActivity with request code 0. Scanned numbers collect
 * in the shared Globals.scanlist, which is cleared before a scan starts and after each delivery.
 * handleResult turns those numbers into encoded JSON for the page's addScannedLabelsSuccess
 * function, and also answers request codes 10 (contact) and 30 (share) through the callbacks
 * stored by setCallbacks. handleOnPageLoadFinished pushes a given tracking list into the page the
 * same way.
 */
package com.dravenix.app.mobile.webhooks;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dravenix.app.R;
import com.dravenix.app.mobile.ScanActivity;
import com.dravenix.app.mobile.database.savedObjectDB.TrackDbObject;
import com.dravenix.app.mobile.mlkit.Globals;
import com.dravenix.app.mobile.util.USPSWebView;
import com.dravenix.app.mobile.webhooks.resultObjects.ContactsPickResult;
import com.dravenix.app.mobile.webhooks.resultObjects.TrackingList;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang3.StringEscapeUtils;

public class WebTrackInterface extends WebInterfaceBase {

    /**
     * JavaScript function that receives each tracking-number list, from scans and from page load,
     * as one Base64 argument.
     */
    private String mAddScannedBarcodes = "window.App.TrackingView.prototype.addScannedLabelsSuccess";
    private String TAG = "WebTrackInterface";

    /**
     * Set by setCallbacks, which shareTrackingList calls; handleResult reads them when its
     * Runnable runs for request codes 10 and 30.
     */
    private String mSuccessCallback;
    private String mFailureCallback;

    public WebTrackInterface(Activity activity, USPSWebView webView) {
        super(activity, webView);
    }

    public void setCallbacks(String successCallback, String failureCallback) {
        this.mSuccessCallback = successCallback;
        this.mFailureCallback = failureCallback;
    }

    /**
     * The data and callback arguments are not used; only the camera permission state decides
     * between asking for it and starting the scanner.
     */
    @JavascriptInterface
    public void scan(Object data, String onSuccessCallback, String onFailureCallback) {
        if (ContextCompat.checkSelfPermission(mActivity, "android.permission.CAMERA")
                != PackageManager.PERMISSION_GRANTED) {
            tryToRequestPermissionForScan(false);
        } else {
            beginScanActivity();
        }
    }

    /**
     * Opens the system share flow for plain text with request code 30; its result answers the
     * success callback with an encoded empty string.
     */
    @JavascriptInterface
    public void shareTrackingList(String message, String onSuccessCallback, String onFailureCallback) {
        this.setCallbacks(onSuccessCallback, onFailureCallback);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        sendIntent.setType("text/plain");
        mActivity.startActivityForResult(sendIntent, 30);
    }

    /**
     * Clearing Globals.scanlist first means the result delivered later holds only this session's
     * scans; request code 0 is handled by handleResult's final branch.
     */
    public void beginScanActivity() {
        Globals.scanlist.clear();
        Globals.fromHomePage = false;
        Intent intent = new Intent(mActivity.getApplicationContext(), ScanActivity.class);
        mActivity.startActivityForResult(intent, 0);
    }

    @Override
    public void handleResult(int requestCode, Intent data) {
        // Only email and phone results are turned into JSON here; any other type sends an encoded
        // empty string.
        if (requestCode == 10) {
            String aResult = "";
            ContactsPickResult result = (ContactsPickResult)data.getSerializableExtra("CONTACT_EXTRA_RESPONSE_OBJECT");
            if (result.getResultType() == ContactsPickResult.ResultType.CONTACT_EXTRA_DATA_EMAIL) {
                aResult = "{\"addressData\": {\"emailAddress\":\""+result.getEmailAddress()+"\"}}";
            }
            else if (result.getResultType() == ContactsPickResult.ResultType.CONTACT_EXTRA_DATA_PHONE) {
                aResult = "{\"addressData\": {\"phoneNumber\":\""+result.getPhoneNumber()+"\"}}";
            }

            final String finalReturnJSON = encodeDataToBase64(aResult);

            this.mWebView.post(new Runnable() {
                public void run() {
                    String urlString = "javascript:";
                    urlString = urlString + mSuccessCallback;
                    urlString = urlString.concat("('" + finalReturnJSON + "')");
                    mWebView.loadUrl(urlString);
                }
            });
        }
        else if (requestCode == 30) {
            final String aResult = encodeDataToBase64("");
            this.mWebView.post(new Runnable() {
                public void run() {
                    String urlString = "javascript:";
                    urlString = urlString + mSuccessCallback;
                    urlString = urlString.concat("('" + aResult + "')");
                    mWebView.loadUrl(urlString);
                }
            });
        }
        else {
            // Every code other than 10 and 30, including the scanner's 0, is treated as a scan
            // return; nothing is posted when no barcodes were scanned.
            if (Globals.scanlist.size() > 0) {
                mWebView.post(new Runnable() {
                    public void run() {
                        String urlString = "javascript:";
                        urlString = urlString + mAddScannedBarcodes;
                        // makeBase64TrackingNumbersJSON runs inside the Runnable, so it reads and
                        // clears Globals.scanlist on the UI thread when the post executes.
                        urlString = urlString.concat("('" + makeBase64TrackingNumbersJSON() + "')");
                        mWebView.loadUrl(urlString);
                    }
                });
            }
        }
    }

    @Override
    public void handleOnPageLoadFinished(Object result) {
        // The result must be a TrackingList. Its JSON is built inside the Runnable from
        // trackingList, so clearing Globals.scanlist right after posting does not change what is
        // sent.
        final TrackingList trackingList = (TrackingList)result;
        if (trackingList.getList().size() > 0) {
            mWebView.post(new Runnable() {
                public void run() {
                    String urlString = "javascript:";
                    urlString = urlString + mAddScannedBarcodes;
                    urlString = urlString.concat("('" + makeOneTimeTrackingListJSON(trackingList) + "')");
                    mWebView.loadUrl(urlString);
                }
            });
            Globals.scanlist.clear();
            mWebView.setResultHandled(true);
        }
    }

    /**
     * Each scanned string becomes a TrackDbObject with an empty second argument, so two scans "A"
     * and "B" give two entries. The list is cleared after copying, so the same scans are not sent
     * twice.
     */
    private String makeBase64TrackingNumbersJSON() {
        TrackingList trackingList = new TrackingList();
        for (String scan:Globals.scanlist) {
            trackingList.add(new TrackDbObject(scan,""));
        }
        Globals.scanlist.clear();
        return makeOneTimeTrackingListJSON(trackingList);
    }

    /**
     * Tracking numbers are written as stored; nickName is added, escaped, only when non-null. For
     * one item "X", {"trackingNumbers":[{"trackingNumber" : "X"}, becomes
     * {"trackingNumbers":[{"trackingNumber" : "X"}]} after the trim below.
     */
    private String makeOneTimeTrackingListJSON(TrackingList savedTrackingList) {
        StringBuilder savedListJson = new StringBuilder();
        savedListJson.append("{\"trackingNumbers\":[");
        for (TrackDbObject savedItem: savedTrackingList.getList()) {
            savedListJson.append("{");
            savedListJson.append("\"trackingNumber\" : \"");
            savedListJson.append(savedItem.trackingNumber);
            savedListJson.append("\"");
            if (savedItem.nickname!=null) {
                savedListJson.append(",\"nickName\" : \"");
                savedListJson.append(StringEscapeUtils.escapeJson(savedItem.nickname));
                savedListJson.append("\"");
            }
            savedListJson.append("},");
        }
        String savedListString = savedListJson.toString();
        // drop the trailing comma (or the opening bracket's last char when empty) and close the list
        savedListString = savedListString.substring(0,savedListString.length()-1)+"]}";
        String encodedSavedListString = "";
        try {
            // NO_WRAP keeps the encoding on one line, so no newline ends the single-quoted
            // JavaScript argument. UTF-8 is always supported, and if the exception were thrown the
            // method would return an empty string.
            encodedSavedListString = Base64.encodeToString(savedListString.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodedSavedListString;
    }

    /**
     * isForSettings true skips the explanation dialog and asks directly with request code 103,
     * which keeps the dialog's Yes button from showing the dialog again. Nothing happens if the
     * camera permission is already granted.
     */
    public void tryToRequestPermissionForScan(boolean isForSettings) {
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.CAMERA) && !isForSettings) {
                displayPermissionExplanation(
                        mActivity.getResources().getString(R.string.Permission_Denied_Camera_Title),
                        mActivity.getApplicationContext().getResources().getString(R.string.Permission_Denied_Camera_Message),
                        mActivity.getApplicationContext().getResources().getString(R.string.Permission_Prompt_Yes),
                        mActivity.getApplicationContext().getResources().getString(R.string.Permission_Prompt_No),
                        ContextCompat.getDrawable(mActivity.getApplicationContext(), R.drawable.akqa_alert_icon)
                );
            } else {
                ActivityCompat.requestPermissions(mActivity,
                        new String[]{Manifest.permission.CAMERA},
                        103
                );

            }
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it or pressing Back; the positive button
     * asks for the permission, and the negative one only closes it.
     */
    public void displayPermissionExplanation(String title, String message, String positiveText, String negativeText, Drawable image) {
        //Show a dialog explaining why the camera permission is needed

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity, android.R.style.Theme_Material_Light_Dialog);
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(message);
        alertBuilder.setIcon(image);
        alertBuilder.setCancelable(false)
                .setPositiveButton(positiveText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Passing true sends the request straight to the system prompt
                                // instead of reopening this dialog.
                                tryToRequestPermissionForScan(true);
                            }
                        })
                .setNegativeButton(negativeText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        // the page calls scan on the JavaScript bridge thread; a dialog is made and shown on the UI thread
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog alert = alertBuilder.create();
                alert.show();
            }
        });
    }
}
