/*
 * Connects hold-mail pages in the WebView to the app's saved-object database, the contact picker
 * and the reminder screen. JavaScript calls the annotated methods with the names of its callback
 * functions. Each reply is posted to the WebView as a javascript: URL, usually with a
 * Base64-encoded JSON argument. Saved requests are read, added and deleted at once. Contact and
 * reminder data arrive later through handleResult, which uses callback names stored earlier by
 * setCallbacks, showModal or createReminder.
 */
package com.dravenix.app.mobile.webhooks;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;

import androidx.core.content.ContextCompat;

import com.dravenix.app.mobile.database.savedObjectDB.HoldMailDbObject;
import com.dravenix.app.mobile.database.savedObjectDB.SavedObjectDbHelper;
import com.dravenix.app.mobile.util.Permissions;
import com.dravenix.app.mobile.util.USPSWebView;
import com.dravenix.app.mobile.webhooks.resultObjects.ContactsPickResult;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WebHoldMailInterface extends WebInterfaceBase {
    /**
     * Set by setCallbacks and read when the contact picker result, request code 10, arrives.
     */
    private String mContactsSuccessCallback;
    private String mAddHoldMailSuccessCallback;
    private String mGetHoldMailSuccessCallback;
    private String mContactsFailureCallback;
    private String mAddHoldMailFailureCallback;
    private String mGetHoldMailFailureCallback;
    /**
     * Receives reminder results for request code 20; showModal and createReminder both overwrite
     * it, so the latest of those calls wins.
     */
    private String mCreateReminderSuccessCallback;
    private String mCreateReminderFailureCallback;
    private String mHoldMailSuccessCallback;
    private String mHoldMailFailureCallback;
    /**
     * Captured by showModal and kept until checkCalendarPermissionLogic can launch the reminder
     * screen, which may be a later call if a permission must first be requested.
     */
    private String modalConfirmationNumber;
    private String modalBeginDate;
    private String modalAddress;


    public WebHoldMailInterface(Activity activity, USPSWebView webView) {
        super(activity, webView);
    }


    /**
     * Invoked by reflection from WebInterfaceBase.setChildInterfaceCallbacks through
     * getDeclaredMethod, so it must stay declared in this class with exactly two String
     * parameters.
     */
    public void setCallbacks(String successCallback, String failureCallback) {
        mContactsSuccessCallback = successCallback;
        mContactsFailureCallback = failureCallback;
    }


    public void handleOnPageLoadFinished(Object pageData) {
    }

    /**
     * Callback which receives data from ContactInformationRetrievalActivity or ReminderActivity.
     * <p>
     * For ContactInformationRetrievalActivity, the resultType of the ContactsPickResult decides
     * whether an email address, a phone number or an address is sent back to the webpage.
     * For ReminderActivity, the reminder date (or a deleted reminder) is sent back.
     *
     * @param requestCode Request code for activities requesting data.
     * @param data        Data intent associated with request code.
     */
    @Override
    public void handleResult(int requestCode, Intent data) {
        // Code 10 comes from beginContactsActivity and 20 from launchReminderActivity in the base
        // class; other codes are ignored.
        if (requestCode == 10) {
            ContactsPickResult cpr = (ContactsPickResult) data.getSerializableExtra("CONTACT_EXTRA_RESPONSE_OBJECT");
            // If the result type matches none of the three branches, the empty string is encoded
            // and the callback gets an empty argument.
            String resultData = "";

            if (cpr.getResultType() == ContactsPickResult.ResultType.CONTACT_EXTRA_DATA_EMAIL) {
                resultData = "{\"addressData\": {" +
                        "\"emailAddress\":\"" + cpr.getEmailAddress() + "\"" +
                        "}}";
            } else if (cpr.getResultType() == ContactsPickResult.ResultType.CONTACT_EXTRA_DATA_PHONE) {
                resultData = "{\"addressData\": {" +
                        "\"phoneNumber\":\"" + cpr.getPhoneNumber() + "\"" +
                        "}}";
            } else if (cpr.getResultType() == ContactsPickResult.ResultType.CONTACT_EXTRA_DATA_ADDRESS) {
                resultData = createAddressJSONFromAddressString(cpr.getAddress());
            }

            // Base64 output has no quotes or line breaks, so the JSON can sit inside the
            // single-quoted JavaScript argument.
            final String finalResultJson = encodeDataToBase64(resultData);
            // post queues loadUrl on the WebView's UI thread.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    String javaScript = "javascript:" + mContactsSuccessCallback + "('" + finalResultJson + "')";
                    mWebView.loadUrl(javaScript);
                }
            });

        } else if (requestCode == 20) {

            String resultData;

            // A missing reminder object is reported to the page as a deleted reminder.
            if(data.getSerializableExtra("REMINDER_EXTRA_RESPONSE_OBJECT") == null) {
                resultData = "{\"reminderInfo\": {" +
                        "\"deleteReminder\":\"TRUE\"" +
                        "}}";
            } else {
                HoldMailDbObject holdMail = (HoldMailDbObject) data.getSerializableExtra("REMINDER_EXTRA_RESPONSE_OBJECT");
                String reminderDateString = "";

                // Without an alarm the date stays empty; this format has no commas and an
                // abbreviated month, unlike the one in createJSONFromHoldMailList.
                if (holdMail.hasAlarm) {
                    SimpleDateFormat sdf = new SimpleDateFormat("EEEE MMM d, yyyy h:mm a", Locale.US);
                    reminderDateString = sdf.format(holdMail.alarmDateTime);
                }


                resultData = "{\"reminderInfo\": {" +
                        "\"date\":\"" + reminderDateString + "\"" +
                        "}}";
            }



            final String finalResultJson = encodeDataToBase64(resultData);
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    String javaScript = "javascript:" + mCreateReminderSuccessCallback + "('" + finalResultJson + "')";
                    mWebView.loadUrl(javaScript);
                }
            });
        }
    }


    /**
     * Reads every saved request on the calling thread, then posts the encoded list; an empty
     * database yields an empty savedRequests array.
     */
    @JavascriptInterface
    public void getHoldMails(String idk, String successCallback, String failureCallback) {
        mGetHoldMailSuccessCallback = successCallback;

        SavedObjectDbHelper sodb = new SavedObjectDbHelper(mActivity, mActivity);
        List<HoldMailDbObject> items = sodb.getAllHoldMails();

        String resultData = createJSONFromHoldMailList(items);
        final String finalResultJson = encodeDataToBase64(resultData);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                String javaScript = "javascript:" + successCallback + "('" + finalResultJson + "')";
                mWebView.loadUrl(javaScript);
            }
        });
    }


    /**
     * Builds the object from the raw string through HoldMailDbObject's constructor and reports
     * success with no argument, without checking the insert.
     */
    @JavascriptInterface
    public void addHoldMail(String holdMailData, String successCallback, String failureCallback) {
        mAddHoldMailSuccessCallback = successCallback;
        SavedObjectDbHelper sodb = new SavedObjectDbHelper(mActivity, mActivity);
        sodb.addHoldMail(new HoldMailDbObject(holdMailData), null);

        // Call webpage javascript to report success
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                String javaScript = "javascript:" + successCallback + "()";
                mWebView.loadUrl(javaScript);
            }
        });
    }


    /**
     * Only records the callback that handleResult uses for request code 20; in this class the
     * reminder screen is started from showModal.
     */
    @JavascriptInterface
    public void createReminder(String remindedHoldMailObject, String successCallback, String failureCallback) {
        mCreateReminderSuccessCallback = successCallback;
    }


    /**
     * Deletes by the raw confirmation number and reports success without checking the delete.
     */
    @JavascriptInterface
    public void removeHoldMail(String confirmationNumber, String successCallback, String failureCallback) {
        mHoldMailSuccessCallback = successCallback;

        SavedObjectDbHelper sodb = new SavedObjectDbHelper(mActivity, mActivity);
        sodb.deleteHoldMail(confirmationNumber);

        // Call webpage javascript to report success
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                String javaScript = "javascript:" + successCallback + "()";
                mWebView.loadUrl(javaScript);
            }
        });
    }


    /**
     * Like removeHoldMail, but the number is pulled from JSON; if it is not found, null goes to
     * deleteHoldMail and success is still reported.
     */
    @JavascriptInterface
    public void cancelHoldMailRequest(String simpleHoldMailObject, String successCallback, String failureCallback) {
        mHoldMailSuccessCallback = successCallback;

        SavedObjectDbHelper sodb = new SavedObjectDbHelper(mActivity, mActivity);
        sodb.deleteHoldMail(pullConfirmationNumberFromHoldMailString(simpleHoldMailObject));

        // Call webpage javascript to report success
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                String javaScript = "javascript:" + successCallback + "()";
                mWebView.loadUrl(javaScript);
            }
        });
    }


    /**
     * Any other modal value, in any letter case, only overwrites the reminder callback.
     */
    @JavascriptInterface
    public void showModal(String modal, String address, String confirmationNumber, String beginDate, String successCallback, String failureCallback) {
        mCreateReminderSuccessCallback = successCallback;

        if (modal.equalsIgnoreCase(("REMINDER"))) {
            modalAddress = address;
            modalConfirmationNumber = confirmationNumber;
            modalBeginDate = beginDate;
            // call checkCalendarPermissionLogic
            checkCalendarPermissionLogic();
        }
    }


    /***
     * Checks if the permissions on the device are enabled for the application to access the device's calendar.
     * READ_CALENDAR and WRITE_CALENDAR permissions are both required for the reminder, so a missing one is
     * requested first; once both are granted the reminder activity is launched.
     */
    public void checkCalendarPermissionLogic() {
        // Read is checked first, so when both are missing only code 108 is requested on this call
        // and nothing launches; write uses code 109.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            Permissions.requestReadCalendarPermission(false, mActivity, 108);
        } else {
            // The launch passes HOLDMAIL, so launchReminderActivity adds the stored address and
            // ignores the trailing "0" package count.
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                Permissions.requestWriteCalendarPermission(false, mActivity, 109);
            } else {
                // Both read AND write calendar permission granted, so launch the reminder.
                launchReminderActivity(modalConfirmationNumber, modalBeginDate, modalAddress, "HOLDMAIL", "0");
            }
        }
    }


    /**
     * Only email and nickname pass through escapeJson; other fields are inserted as stored. Two
     * requests give {"savedRequests": [{...},{...}]}, with a comma before each entry but the
     * first.
     */
    private String createJSONFromHoldMailList(List<HoldMailDbObject> holdMailList) {
        String jsonObject = "{";
        jsonObject = jsonObject.concat("\"savedRequests\": [");

        for (int i = 0; i < holdMailList.size(); i++) {
            if (i > 0) {
                jsonObject = jsonObject.concat(",");
            }

            jsonObject = jsonObject.concat("{" +
                    "\"email\":\"" + StringEscapeUtils.escapeJson(holdMailList.get(i).customerEmail) + "\"," +
                    "\"phone\":\"" + holdMailList.get(i).customerPhoneNum + "\"," +
                    "\"confirmationNumber\":\"" + holdMailList.get(i).confirmationNumber + "\"," +
                    "\"startDate\":\"" + holdMailList.get(i).holdMailStartDate + "\"," +
                    "\"resumeDeliveryDate\":\"" + holdMailList.get(i).holdMailResumeDeliveryDate + "\"," +
                    "\"nickname\":\"" + StringEscapeUtils.escapeJson(holdMailList.get(i).nickname) + "\"");
            //add reminder information (if any)
            HoldMailDbObject sdbo;
            // Each entry is looked up again by confirmation number; a null lookup leaves out
            // reminderInfo, and a stored object without an alarm gets an empty date.
            SavedObjectDbHelper sodb = new SavedObjectDbHelper(mActivity, mActivity);
            sdbo = sodb.getHoldMailByConfirmationNumber(holdMailList.get(i).confirmationNumber);
            if (sdbo != null) {
                jsonObject = jsonObject.concat(",\"reminderInfo\": {");

                SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM d, yyyy, h:mm a", Locale.US);
                if (sdbo.hasAlarm) {
                    jsonObject = jsonObject.concat("\"date\":\"" + sdf.format(sdbo.alarmDateTime) + "\"}");
                } else {
                    jsonObject = jsonObject.concat("\"date\":\"\"}");
                }
            }
            jsonObject = jsonObject.concat("}");
        }
        jsonObject = jsonObject.concat("]}");

        return jsonObject;
    }


    //example input: {"confirmationNumber":"..."}
    private String pullConfirmationNumberFromHoldMailString(String simpleHoldMailObject) {
        Map<String, String> oData = new HashMap<String, String>();
        try {
            JSONObject jsonData = new JSONObject(simpleHoldMailObject);
            // Only the first key from names() is copied, so the result is non-null only when that
            // key is confirmationNumber; a parse failure returns null.
            for (int i = 0; i < 1; i++) {
                oData.put(jsonData.names().getString(i), jsonData.getString(jsonData.names().getString(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return oData.get("confirmationNumber");
    }
}
