/*
 * Holds the plumbing shared by the WebView JavaScript bridges: each subclass gets the hosting
 * Activity and WebView, plus contact picking, analytics logging, Base64 encoding, address JSON
 * building and reminder launching. Contact picking starts in addFromContacts. It pushes callback
 * names into whichever interface SingletonWebhook marks as active, checks the contacts permission
 * and then starts the picker with request code 10. The reminder screen starts with request code
 * 20. Results for both codes return through the subclass's handleResult.
 */
package com.dravenix.app.mobile.webhooks;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dravenix.app.mobile.ReminderActivity;
import com.dravenix.app.mobile.contacts.ContactAddress;
import com.dravenix.app.mobile.contacts.ContactInformationRetrievalActivity;
import com.dravenix.app.mobile.util.Permissions;
import com.dravenix.app.mobile.util.SingletonWebhook;
import com.dravenix.app.mobile.util.USPSWebView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebInterfaceBase {
    private final static String TAG = "WebInterfaceBase";
    public Activity mActivity;
    public USPSWebView mWebView;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Saved by addFromContacts and read by beginContactsActivity, possibly after a permission
     * request in between.
     */
    private String mContactType;

    public WebInterfaceBase(Activity activity, USPSWebView webView) {
        mActivity = activity;
        mWebView = webView;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
    }


    public abstract void handleOnPageLoadFinished(Object pageData);

    public abstract void handleResult(int requestCode, Intent data);

    @JavascriptInterface
    public void addFromContacts(String contactType, String successCallback, String failureCallback) {
        // Callbacks go to the active interface held by SingletonWebhook, which need not be this
        // instance.
        setChildInterfaceCallbacks(successCallback, failureCallback);
        //we save contactType for use in returning callback
        mContactType = contactType;

        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

            // The request code is picked by the active interface's class-name substring: 101 for
            // hold mail, 100 for SAP, 102 for tracking; an interface matching none of them gets no
            // request.
            if (SingletonWebhook.currentlyActiveWebInterface.getClass().getName().contains("WebHoldMailInterface")) {
                Permissions.requestReadContactsPermission(false, mActivity, 101);
            } else if (SingletonWebhook.currentlyActiveWebInterface.getClass().getName().contains("WebSAPInterface")) {
                Permissions.requestReadContactsPermission(false, mActivity, 100);
            } else if (SingletonWebhook.currentlyActiveWebInterface.getClass().getName().contains("WebTrackInterface")) {
                Permissions.requestReadContactsPermission(false, mActivity, 102);
            }

        } else {
            //has permission
            beginContactsActivity();
        }
    }


    @SuppressWarnings({"RedundantThrows", "JavaDoc"})
    public void setChildInterfaceCallbacks(String successCallback, String failureCallback) {
        // Set the success and failure callbacks on the currently active web interface
        try {
            // getDeclaredMethod sees only methods declared on the runtime class itself, not
            // inherited ones. Each failure is logged at debug level and swallowed, leaving the
            // earlier callbacks in place; InvocationTargetException wraps an exception thrown
            // inside setCallbacks.
            SingletonWebhook.currentlyActiveWebInterface.getClass().getDeclaredMethod("setCallbacks", String.class, String.class).invoke(SingletonWebhook.currentlyActiveWebInterface, successCallback, failureCallback);
        } catch (NoSuchMethodException e) {
            Log.d(TAG, "The method requested by SingletonnWebhook.currentlyActiveWebInterface.getDeclareDMethod() was not found");
        } catch (IllegalAccessException e) {
            Log.d(TAG, "Illegal Access Exception during call to SingletonWebhook.currentlyActiveWebInterface.getDeclaredMethod()");
        } catch (InvocationTargetException e) {
            Log.d(TAG, "Illegal target requested for Method.Invoke");
        }
    }


    public void beginContactsActivity() {
        Intent getContactsIntent = new Intent(mActivity.getApplicationContext(), ContactInformationRetrievalActivity.class);
        // mContactType must already be set by addFromContacts. Types map to 100 for email, 200 for
        // phone and 300 for address; an unknown type starts the picker with no request-type extra.
        if (mContactType.equalsIgnoreCase("addEmailFromContacts")) {
            getContactsIntent.putExtra("CONTACT_EXTRA_REQUEST_TYPE", 100);
        } else if (mContactType.equalsIgnoreCase("addPhoneFromContacts")) {
            getContactsIntent.putExtra("CONTACT_EXTRA_REQUEST_TYPE", 200);
        } else if (mContactType.equalsIgnoreCase("addAddressFromContacts")) {
            getContactsIntent.putExtra("CONTACT_EXTRA_REQUEST_TYPE", 300);
        }
        // Code 10 matches the contact branch of WebHoldMailInterface.handleResult.
        mActivity.startActivityForResult(getContactsIntent, 10);
    }

    /***
     * Logs an analytics event. The "event" key of the JSON names the event; every other key
     * is added to the event's bundle as a parameter.
     *
     * @param event_data: The event data being sent from the webviews JavaScript.
     */
    @JavascriptInterface
    public void logGTMEvent(String event_data) {
        // For {"event":"click","label":"x"}, "click" is logged with a bundle holding label=x;
        // without an event key the name stays "none". Values are read with getString, so
        // non-string values are stored in string form, and invalid JSON logs nothing.
        Bundle bundle = new Bundle();
        String event = "none";
        try {
            JSONObject jsonData = new JSONObject(event_data);
            for (int i = 0; i < jsonData.length(); i++) {
                if (!jsonData.names().getString(i).equals("event")) {
                    bundle.putString(jsonData.names().getString(i), jsonData.getString(jsonData.names().getString(i)));
                } else {
                    event = jsonData.getString(jsonData.names().getString(i));
                }
            }
            mFirebaseAnalytics.logEvent(event, bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /***
     * Called from JavaScript; forwards to logGTMEvent.
     *
     * @param event_data: The event data being sent from the webviews JavaScript.
     */
    @JavascriptInterface
    @Deprecated
    public void gtmPageView(String event_data) {
        logGTMEvent(event_data);
    }

    /***
     * Called from JavaScript; forwards to logGTMEvent.
     *
     * @param event_data: The event data being sent from the webviews JavaScript.
     */
    @JavascriptInterface
    @Deprecated
    public void gtmClickEvent(String event_data) {
        logGTMEvent(event_data);
    }

    protected String encodeDataToBase64(String stringToEncode) {
        String encodedString = "";
        try {
            // NO_WRAP keeps the output on one line so it fits in a javascript: URL; "{}" encodes
            // to "e30=". An encoding failure returns the empty string.
            encodedString = Base64.encodeToString(stringToEncode.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return encodedString;
    }

    protected String createAddressJSONFromAddressString(ContactAddress contactAddress) {
        // Every field is escaped with escapeJson; address2 becomes suiteOrApt and address1 becomes
        // streetAddress, the last key and the only one without a trailing comma.
        String jsonObject = "{\"addressData\": {";

        jsonObject = jsonObject.concat("\"suiteOrApt\":" + "\"" + StringEscapeUtils.escapeJson(contactAddress.getAddress2()) + "\"" + ",");
        jsonObject = jsonObject.concat("\"city\":" + "\"" + StringEscapeUtils.escapeJson(contactAddress.getCity()) + "\"" + ",");
        jsonObject = jsonObject.concat("\"state\":" + "\"" + StringEscapeUtils.escapeJson(contactAddress.getState()) + "\"" + ",");
        jsonObject = jsonObject.concat("\"company\":" + "\"" + StringEscapeUtils.escapeJson(contactAddress.getCompanyName()) + "\"" + ",");
        jsonObject = jsonObject.concat("\"lastName\":" + "\"" + StringEscapeUtils.escapeJson(contactAddress.getLastName()) + "\"" + ",");
        jsonObject = jsonObject.concat("\"firstName\":" + "\"" + StringEscapeUtils.escapeJson(contactAddress.getFirstName()) + "\"" + ",");
        jsonObject = jsonObject.concat("\"zip\":" + "\"" + StringEscapeUtils.escapeJson(contactAddress.getZipCode()) + "\"" + ",");
        jsonObject = jsonObject.concat("\"streetAddress\":" + "\"" + StringEscapeUtils.escapeJson(contactAddress.getAddress1()) + "\"");

        jsonObject = jsonObject.concat("}}");


        return jsonObject;
    }


    public void launchReminderActivity(String confirmationNumberOrPrrNumber, String expirationDate, String addressOrPrrStatus, String reminderType, String sapNumPackages) {
        Intent reminderIntent = new Intent(mActivity.getApplicationContext(), ReminderActivity.class);

        // Any type other than HOLDMAIL, in any case, is treated as SAP: hold mail adds
        // REFERENCE_ADDRESS, every other type adds NUMPACKAGES, so sapNumPackages is ignored for
        // hold mail.
        if (reminderType.equalsIgnoreCase("HOLDMAIL")) {
            reminderIntent.putExtra("REMINDER_TYPE", "REMINDER_TYPE_HM");
        } else {
            reminderIntent.putExtra("REMINDER_TYPE", "REMINDER_TYPE_SAP");
        }

        reminderIntent.putExtra("REFERENCE_ID", confirmationNumberOrPrrNumber);
        reminderIntent.putExtra("REFERENCE_DATE", expirationDate);
        if (reminderType.equalsIgnoreCase("HOLDMAIL")) {
            reminderIntent.putExtra("REFERENCE_ADDRESS", addressOrPrrStatus);
        } else {
            reminderIntent.putExtra("NUMPACKAGES", sapNumPackages);
        }
        // Code 20 matches the reminder branch of WebHoldMailInterface.handleResult.
        mActivity.startActivityForResult(reminderIntent, 20);
    }
}
