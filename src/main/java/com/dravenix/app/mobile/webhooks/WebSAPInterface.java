/*
 * Connects a web page to stored scheduled pickups and to the activities that pick a contact or set
 * a pickup reminder. Bridge methods read or change pickups through a new SavedObjectDbHelper and
 * answer by posting a "javascript:" URL that calls the page's callback. List data is sent as
 * encoded hand-built JSON. Results from other activities arrive through handleResult by request
 * code: 10 answers the callback saved by setCallbacks and 20 the one saved by showModal, so those
 * must run before the matching result. showModal stores reminder details in fields, and
 * checkCalendarPermissionLogic asks for calendar permissions before launching the reminder
 * activity with them.
 */
package com.dravenix.app.mobile.webhooks;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;

import androidx.core.content.ContextCompat;

import com.dravenix.app.mobile.database.savedObjectDB.SapDbObject;
import com.dravenix.app.mobile.database.savedObjectDB.SavedObjectDbHelper;
import com.dravenix.app.mobile.util.Permissions;
import com.dravenix.app.mobile.util.USPSWebView;
import com.dravenix.app.mobile.webhooks.resultObjects.ContactsPickResult;
import com.dravenix.app.mobile.webhooks.resultObjects.SAPList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class WebSAPInterface extends WebInterfaceBase {

    /**
     * mContactsSuccessCallback and mCreateReminderSuccessCallback are read later in handleResult,
     * for request codes 10 and 20, so they must be set before those results arrive.
     */
    private String mContactsSuccessCallback;
    private String mGetScheduledPickupsSuccessCallback;
    private String mAddPickupSuccessCallback;
    private String mDeleteSavedPickupSuccessCallback;
    private String mCreateReminderSuccessCallback;

    /**
     * Reminder details from the latest REMINDER showModal call, kept so the argument-less
     * checkCalendarPermissionLogic can pass them to launchReminderActivity.
     */
    private String modalConfirmationNumber;
    private String modalPickupDate;
    private String modalNumPackage;

    public WebSAPInterface(Activity activity, USPSWebView webView) {
        super(activity, webView);
    }

    /**
     * Only the success name is kept; it is the function handleResult calls after a contact pick.
     */
    public void setCallbacks(String successCallback, String failureCallback) {
        mContactsSuccessCallback = successCallback;
    }

    /**
     * The result must be an SAPList, or the cast throws. Each pickup becomes its own posted call
     * to window.pickupCookie.savePickupNum(confirmation, nickname), and the page result is marked
     * handled only when the list had entries.
     */
    @Override
    public void handleOnPageLoadFinished(Object result) {
        SAPList list = (SAPList) result;
        if (list.getList().size() > 0) {
            for (final SapDbObject sm : list.getList()) {

                this.mWebView.post(new Runnable() {
                    public void run() {
                        String urlString = "javascript:window.pickupCookie.savePickupNum" + "('";
                        // escapeEcmaScript escapes quotes inside the single-quoted arguments, so a
                        // nickname like O'Brien arrives as O\'Brien instead of ending the string.
                        urlString = urlString.concat(StringEscapeUtils.escapeEcmaScript(sm.confirmationNumber)+"','");
                        urlString = urlString.concat(StringEscapeUtils.escapeEcmaScript(sm.nickname)+"'");
                        urlString = urlString.concat(")");
                        mWebView.loadUrl(urlString);
                    }
                });
            }

            mWebView.setResultHandled(true);
        }
    }

    /**
     * A null or empty pickupId returns all stored pickups; otherwise the list holds the one match
     * or is empty, so an unknown id yields {"savedPickups": []} before encoding.
     */
    @JavascriptInterface
    public void getScheduledPickups(String pickupId, String onSuccessCallback, String onFailureCallback) {
        mGetScheduledPickupsSuccessCallback = onSuccessCallback;
        SavedObjectDbHelper dba = new SavedObjectDbHelper(mActivity, mActivity);
        final List<SapDbObject> saps = new ArrayList<>();
        if (!StringUtils.isEmpty(pickupId)) {
            SapDbObject sapDbObject = dba.getSAPByConfirmationNumber(pickupId);
            if (sapDbObject != null) {
                saps.add(sapDbObject);
            }
        }
        else {
            saps.addAll(dba.getAllSAPs());
        }
        final String finalReturnData = encodeDataToBase64(createJSONFromSAPList(saps));

        mWebView.post(new Runnable() {
            public void run() {
                String urlString = "javascript:";
                urlString = urlString + onSuccessCallback;
                urlString = urlString.concat("('" + finalReturnData + "')");
                mWebView.loadUrl(urlString);
            }
        });
    }

    /**
     * Stores a pickup built from the page's raw string with a null second argument, then calls the
     * success callback with no arguments.
     */
    @JavascriptInterface
    public void addPickup(String pickupData, String onSuccessCallback, String onFailureCallback) {
        mAddPickupSuccessCallback = onSuccessCallback;
        SapDbObject sm = new SapDbObject(pickupData);
        SavedObjectDbHelper dba = new SavedObjectDbHelper(mActivity, mActivity);
        dba.addSAP(sm, null);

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
     * Same flow as addPickup but updates the stored pickup's nickname; its callback name goes into
     * the same field addPickup uses.
     */
    @JavascriptInterface
    public void updatePickupWithNickname(String pickupData, String onSuccessCallback, String onFailureCallback) {
        mAddPickupSuccessCallback = onSuccessCallback;
        SapDbObject sm = new SapDbObject(pickupData);
        SavedObjectDbHelper dba = new SavedObjectDbHelper(mActivity, mActivity);
        dba.updateSAPWithNickname(sm);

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
     * Deletes by the given id, then calls the success callback with no arguments.
     */
    @JavascriptInterface
    public void deleteSavedPickup(String pickupId, String onSuccessCallback, String onFailureCallback) {
        mDeleteSavedPickupSuccessCallback = onSuccessCallback;
        SavedObjectDbHelper dba = new SavedObjectDbHelper(mActivity, mActivity);
        dba.deleteSAP(pickupId);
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
     * Searches all stored pickups for an exact confirmation-number match and deletes the first one
     * found; nothing is posted back to the page.
     */
    @JavascriptInterface
    public void cancelPickupRequest(String pickupId, String onSuccessCallback, String onFailureCallback) {
        SavedObjectDbHelper dba = new SavedObjectDbHelper(mActivity, mActivity);

        SapDbObject sapDB = null;
        for(SapDbObject sap : dba.getAllSAPs()) {
            // equals is called on the stored number, so a null pickupId matches nothing.
            if(sap.confirmationNumber.equals(pickupId)) {
                sapDB = sap;
                break;
            }
        }

        if(sapDB != null) {
            dba.deleteSAP(sapDB.confirmationNumber);
        }

    }

    /**
     * Writes email, phone, confirmation number and nickname for each pickup, plus reminderInfo
     * when the pickup is found again by its confirmation number; the caller does the encoding.
     */
    private String createJSONFromSAPList(List<SapDbObject> saps) {

        String jsonValue;
        jsonValue = "{\"savedPickups\": [";

        String returnJSON = "";

        for (int i = 0; i < saps.size(); i++) {

            if (i > 0) {
                returnJSON = returnJSON.concat(",");
            }

            returnJSON = returnJSON.concat("{\"email\":\""+saps.get(i).customerEmail+"\",");
            returnJSON = returnJSON.concat("\"phone\":\""+saps.get(i).customerPhoneNum+"\",");
            returnJSON = returnJSON.concat("\"confirmationNumber\":\""+saps.get(i).confirmationNumber+"\",");

            // A nickname containing "Pickup Scheduled for" is replaced by the confirmation number,
            // so "Pickup Scheduled for Monday" on pickup X1 is sent as nickname "X1".
            if (saps.get(i).nickname.contains("Pickup Scheduled for")) {
                returnJSON = returnJSON.concat("\"nickname\":\""+saps.get(i).confirmationNumber+"\"");
            }
            else {
                returnJSON = returnJSON.concat("\"nickname\":\""+StringEscapeUtils.escapeJson(saps.get(i).nickname)+"\"");
            }

            // The pickup is read again from the database for its alarm fields; reminderInfo.date
            // is the alarm time as weekday, full month, day, year and 12-hour time with AM/PM, or
            // an empty string when hasAlarm is false.
            if (saps.get(i).confirmationNumber != null) {
                SapDbObject sapInfo = new SavedObjectDbHelper(mActivity, mActivity).getSAPByConfirmationNumber(saps.get(i).confirmationNumber);
                if (sapInfo != null) {
                    returnJSON = returnJSON.concat(",\"reminderInfo\": {");
                    // This pattern, with commas and the full month name, differs from the one
                    // handleResult uses for request code 20.
                    SimpleDateFormat format = new SimpleDateFormat("EEEE, MMMM d, yyyy, h:mm a", Locale.US);
                    if (sapInfo.hasAlarm) {
                        returnJSON = returnJSON.concat("\"date\":\""+format.format(sapInfo.alarmDateTime)+"\"}");
                    }
                    else {
                        returnJSON = returnJSON.concat("\"date\":\"\"}");
                    }
                }
            }

            returnJSON = returnJSON.concat("}");
        }
        jsonValue = jsonValue.concat(returnJSON);
        jsonValue = jsonValue.concat("]}");

        return jsonValue;
    }

    @Override
    public void handleResult(int requestCode, Intent data) {
        // Request code 10 returns a picked email, phone number or address; any other result type
        // leaves aResult empty, so an encoded empty string is sent. Request code 20 returns
        // reminder state, and other codes are ignored.
        if (requestCode == 10) {
            ContactsPickResult result = (ContactsPickResult)data.getSerializableExtra("CONTACT_EXTRA_RESPONSE_OBJECT");
            String aResult = "";
            if (result.getResultType() == ContactsPickResult.ResultType.CONTACT_EXTRA_DATA_EMAIL) {
                aResult = "{\"addressData\": {\"emailAddress\":\""+result.getEmailAddress()+"\"}}";
            }
            else if (result.getResultType() == ContactsPickResult.ResultType.CONTACT_EXTRA_DATA_PHONE) {
                aResult = "{\"addressData\": {\"phoneNumber\":\""+result.getPhoneNumber()+"\"}}";
            }
            else if (result.getResultType() == ContactsPickResult.ResultType.CONTACT_EXTRA_DATA_ADDRESS) {
                // Address results are turned into JSON by the base class's
                // createAddressJSONFromAddressString.
                aResult = createAddressJSONFromAddressString(result.getAddress());
            }

            final String finalReturnJSON = encodeDataToBase64(aResult);

            this.mWebView.post(new Runnable() {
                public void run() {
                    String urlString = "javascript:";
                    // The field is read when the Runnable runs, so it uses whatever setCallbacks
                    // stored last.
                    urlString = urlString + mContactsSuccessCallback;
                    urlString = urlString.concat("('" + finalReturnJSON + "')");
                    mWebView.loadUrl(urlString);
                }
            });
        }
        else if (requestCode == 20) {
            String aResult;
            // A result with no reminder object is reported to the page as {"reminderInfo":
            // {"deleteReminder":"TRUE"}}.
            if (data.getSerializableExtra("REMINDER_EXTRA_RESPONSE_OBJECT") == null) {
                aResult = "{\"reminderInfo\": {\"deleteReminder\":\"TRUE\"}}";
            }
            else {
                SapDbObject result = (SapDbObject)data.getSerializableExtra("REMINDER_EXTRA_RESPONSE_OBJECT");
                // The date uses an abbreviated month and no commas after the weekday or year; it
                // is empty when the reminder has no alarm.
                String formattedDate = result.hasAlarm? new SimpleDateFormat("EEEE MMM d, yyyy h:mm a", Locale.US).format(result.alarmDateTime) : "";
                aResult = "{\"reminderInfo\": {\"date\":\"" + formattedDate + "\"}}";
            }
            final String finalReturnJSON = encodeDataToBase64(aResult);
            this.mWebView.post(new Runnable() {
                public void run() {
                    String urlString = "javascript:";
                    urlString = urlString + mCreateReminderSuccessCallback;
                    urlString = urlString.concat("('" + finalReturnJSON + "')");
                    mWebView.loadUrl(urlString);
                }
            });
        }
    }

    /**
     * The callback is stored for any modalType, but only "REMINDER", in any letter case, saves the
     * details and starts the permission check. The parameters shadow the fields, hence the this.
     * prefixes.
     */
    @JavascriptInterface
    public void showModal(String modalType, String modalConfirmationNumber, String modalPickupDate, String modalNumPackage, String onSuccessCallback, String onFailureCallback) {
        mCreateReminderSuccessCallback = onSuccessCallback;
        if (modalType.equalsIgnoreCase("REMINDER")) {
            this.modalConfirmationNumber = modalConfirmationNumber;
            this.modalPickupDate = modalPickupDate;
            this.modalNumPackage = modalNumPackage;
            checkCalendarPermissionLogic();
        }
    }

    /**
     * Checks one permission per call: a missing READ_CALENDAR is requested with code 108,
     * otherwise a missing WRITE_CALENDAR with code 109. Only when both are granted does it launch
     * the reminder activity for type "SAP" with the stored details.
     */
    public void checkCalendarPermissionLogic() {

        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            Permissions.requestReadCalendarPermission(false, mActivity, 108);
        } else if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            Permissions.requestWriteCalendarPermission(false, mActivity, 109);
        } else {
            launchReminderActivity(this.modalConfirmationNumber, this.modalPickupDate, "", "SAP", this.modalNumPackage);
        }
    }
}
