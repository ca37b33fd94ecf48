/*
 * Each of the five public methods pairs one platform permission with the title and message of its
 * explanation and passes them to requestPermission, the one place that checks, explains or asks.
 * The explanation dialog leads back into requestPermission, so a single call can end either in a
 * dialog or in the system request, never both at once. The answer arrives only through the
 * activity's onRequestPermissionsResult with the caller's request code.
 */
package com.dravenix.app.mobile.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dravenix.app.R;

/**
 * Asks for a runtime permission with the caller's request code, which the caller matches in
 * onRequestPermissionsResult. When Android says a rationale is due, an explanation is shown
 * first, and its yes button makes the request (isForSettings = true skips the explanation).
 */
public class Permissions {

    public static void requestCameraPermission(boolean isForSettings, Activity activity, int requestCode) {
        requestPermission(isForSettings, activity, requestCode, Manifest.permission.CAMERA,
                R.string.Permission_Denied_Camera_Title, R.string.Permission_Denied_Camera_Message);
    }

    public static void requestLocationPermission(boolean isForSettings, Activity activity, int requestCode) {
        requestPermission(isForSettings, activity, requestCode, Manifest.permission.ACCESS_FINE_LOCATION,
                R.string.Permission_Denied_Location_Title, R.string.Permission_Denied_Location_Message);
    }

    public static void requestReadContactsPermission(boolean isForSettings, Activity activity, int requestCode) {
        requestPermission(isForSettings, activity, requestCode, Manifest.permission.READ_CONTACTS,
                R.string.Permission_Denied_Contacts_Title, R.string.Permission_Denied_Contacts_Message);
    }

    public static void requestReadCalendarPermission(boolean isForSettings, Activity activity, int requestCode) {
        requestPermission(isForSettings, activity, requestCode, Manifest.permission.READ_CALENDAR,
                R.string.Permission_Denied_Calendar_Title, R.string.Permission_Denied_Calendar_Message);
    }

    public static void requestWriteCalendarPermission(boolean isForSettings, Activity activity, int requestCode) {
        // Writing the calendar reuses the read-calendar title and message, so both calendar
        // requests show the same explanation.
        requestPermission(isForSettings, activity, requestCode, Manifest.permission.WRITE_CALENDAR,
                R.string.Permission_Denied_Calendar_Title, R.string.Permission_Denied_Calendar_Message);
    }

    private static void requestPermission(boolean isForSettings, Activity activity, int requestCode, String permission, int titleId, int messageId) {
        // An already granted permission does nothing at all: no dialog, no request, and so no
        // onRequestPermissionsResult callback for requestCode, so a caller must check the grant
        // itself rather than wait for an answer.
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            // Both conditions must hold to explain first; for example, a first request, when
            // Android says no rationale is due, goes straight to requestPermissions even with
            // isForSettings false.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) && !isForSettings) {
                displayPermissionExplanation(activity, requestCode, permission, titleId, messageId);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            }
        }
    }

    private static void displayPermissionExplanation(final Activity activity, final int requestCode, final String permission, final int titleId, final int messageId) {
        // Built on the platform dialog builder with a light Material dialog theme, independent of
        // the activity's own theme.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog);
        alertBuilder.setTitle(titleId);
        alertBuilder.setMessage(messageId);
        alertBuilder.setIcon(ContextCompat.getDrawable(activity, R.drawable.akqa_alert_icon));
        // Not cancelable, so back or an outside tap cannot close it; the user must choose, and the
        // no button makes no request and leaves the caller without a result for requestCode.
        alertBuilder.setCancelable(false)
                .setPositiveButton(R.string.Permission_Prompt_Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Calls back in with isForSettings true, so the rationale branch is
                        // skipped and this click always reaches requestPermissions instead of
                        // opening the dialog again in a loop.
                        requestPermission(true, activity, requestCode, permission, titleId, messageId);
                    }
                })
                .setNegativeButton(R.string.Permission_Prompt_No, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        alertBuilder.create().show();
    }
}
