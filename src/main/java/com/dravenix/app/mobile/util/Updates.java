/*
 * Checks a remote endpoint for the lowest app version still allowed, records in private
 * SharedPreferences whether the installed build is below it, and shows Play Store update or error
 * dialogs. runVersionCheck reads the installed version code and preferences into static fields,
 * then starts VersionCheck, which fetches the body off the UI thread and parses it in
 * onPostExecute. The parsed result goes into the shared preferences through the static helpers.
 * UpdateRequired, GetMinimumVersion and GetCurrentVersion read those stored values back later,
 * possibly in another session, since the flag and minimum survive restarts.
 */
package com.dravenix.app.mobile.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.dravenix.app.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Updates {

    private String TAG = "Updates";
    /**
     * Installed version code, refreshed by each public method that looks up PackageInfo and
     * compared against the fetched minimum in onPostExecute.
     */
    private static int currentVersionNumber;
    /**
     * Preferences shared by every method here; the private writers use it without a null check, so
     * it must be assigned first, which runVersionCheck does before starting the task.
     */
    private static SharedPreferences sharedPreferences;

    public enum UpdateState {
        UNKNOWN, TIMEOUT, NETWORKERROR, PARSEERROR, UPDATEREQUIRED, UPTODATE
    }

    /*************
     * Displays a blocking alert that directs the user to update the application
     */
    public static void displayRequiredUpdateAlert(final String title, final String message, final String confirmButtonText, final Drawable icon, final Activity callingActivity) {
        // Posting to the UI thread lets callers use this from a background thread such as an
        // AsyncTask worker.
        callingActivity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder errorDialog = new AlertDialog.Builder(callingActivity, android.R.style.Theme_Material_Light_Dialog);
                errorDialog.setTitle(title);
                errorDialog.setMessage(message);
                errorDialog.setIcon(icon);
                // Not cancelable, so Back and outside touches do not dismiss it; the only way out
                // is the positive button, which opens the store listing.
                errorDialog.setCancelable(false)
                        .setPositiveButton(confirmButtonText, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                final String appPackageName = callingActivity.getPackageName(); // getPackageName() from Context or Activity object
                                try {
                                    // Tries the store app's market scheme first; when no installed
                                    // app handles it, startActivity throws
                                    // ActivityNotFoundException and the same listing opens over
                                    // https instead.
                                    callingActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    callingActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                            }
                        });
                // Showing a dialog on an activity that is finishing or destroyed has no valid
                // window to attach to and can throw, so the dialog is silently dropped in that
                // case.
                if (!callingActivity.isFinishing() && !callingActivity.isDestroyed()) {
                    errorDialog.create().show();
                }
            }
        });
    }

    /**
     * Same store-redirect dialog as displayRequiredUpdateAlert, plus a negative button that just
     * dismisses it so the user can keep using the app.
     */
    public static void displayOptionalUpdateAlert(final String title, final String message, final String confirmButtonText, final String cancelButtonText, final Drawable icon, final Activity callingActivity) {
        callingActivity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder errorDialog = new AlertDialog.Builder(callingActivity, android.R.style.Theme_Material_Light_Dialog);
                errorDialog.setTitle(title);
                errorDialog.setMessage(message);
                errorDialog.setIcon(icon);
                errorDialog.setCancelable(false)
                        .setPositiveButton(confirmButtonText, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                final String appPackageName = callingActivity.getPackageName(); // getPackageName() from Context or Activity object
                                try {
                                    callingActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    callingActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                            }
                        })
                        .setNegativeButton(cancelButtonText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Do nothing - let the user continue using the app
                            }
                        });
                if (!callingActivity.isFinishing() && !callingActivity.isDestroyed()) {
                    errorDialog.create().show();
                }
            }
        });
    }

    /*************
     * Displays an alert informing the user that an error has occurred and to try again later
     */
    public static void displayErrorAlert(final String title, final String message, final String confirmButtonText, final Drawable icon, final Activity callingActivity) {
        callingActivity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder errorDialog = new AlertDialog.Builder(callingActivity, android.R.style.Theme_Material_Light_Dialog);
                errorDialog.setTitle(title);
                errorDialog.setMessage(message);
                errorDialog.setIcon(icon);
                errorDialog.setCancelable(false)
                        .setPositiveButton(confirmButtonText, new DialogInterface.OnClickListener() {
                            // The click only dismisses the dialog; no retry or other action
                            // follows.
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                if (!callingActivity.isFinishing() && !callingActivity.isDestroyed()) {
                    errorDialog.create().show();
                }
            }
        });
    }

    /*************
     * Runs a check to see if an application version is required
     */
    public static void runVersionCheck(Activity activity) {

        try {
            // If the package lookup fails, the catch only logs, so both static fields keep
            // whatever an earlier call stored.
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            sharedPreferences = activity.getSharedPreferences(activity.getString(R.string.Updates_Flag_Location), Context.MODE_PRIVATE);
            currentVersionNumber = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Determine URI for updates check
        String endpoint = "https://" + Constants.UPDATES_CHECK_URL_SUFFIX;
        switch (EnvironmentManager.getMyCurrentEnvironment()) {
            case "PROD":
                endpoint = "https://" + Constants.UPDATES_CHECK_URL_SUFFIX;
                break;
            case "CAT":
                endpoint = "https://cat-" + Constants.UPDATES_CHECK_URL_SUFFIX;
                break;
            case "SIT":
                endpoint = "https://sit-" + Constants.UPDATES_CHECK_URL_SUFFIX;
                break;
            case "DEV":
                endpoint = "https://dev-" + Constants.UPDATES_CHECK_URL_SUFFIX;
                break;
        }

        // execute runs doInBackground on a worker thread and then onPostExecute on the UI thread,
        // so this method returns before any flag is written.
        new VersionCheck().execute(endpoint);
    }

    /*************
     * Returns whether the stored flag says an update is required
     */
    public static boolean UpdateRequired(Activity activity) {
        if (sharedPreferences == null) {
            // Lazily loads the preferences so the flag can be read in a session where
            // runVersionCheck has not run yet.
            sharedPreferences = activity.getSharedPreferences(activity.getString(R.string.Updates_Flag_Location), Context.MODE_PRIVATE);
        }
        if (sharedPreferences != null && sharedPreferences.getBoolean(Constants.UPDATES_PREFERENCES_KEY, false)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fetches the endpoint body and turns it into stored flag and minimum-version values; a null
     * result means the request failed.
     */
    private static class VersionCheck extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            String line = null;
            HttpURLConnection con = null;
            BufferedReader br = null;
            try {
                // Only the first parameter is used; runVersionCheck passes exactly one URL.
                URL url = new URL(params[0]);
                con = (HttpURLConnection) url.openConnection();
                // Bounds only the connection phase with the timeout constant; no read timeout is
                // set here.
                con.setConnectTimeout(Constants.UPDATES_CHECK_TIMEOUT_TIME);
                con.connect();
                InputStream in = con.getInputStream();

                br = new BufferedReader(new InputStreamReader(in));

                StringBuffer buffer = new StringBuffer();
                while ((line = br.readLine()) != null) {
                    // Every line gets a newline appended, so any body with at least one line
                    // yields a non-empty string.
                    buffer.append(line + "\n");
                    Log.d("Response: ", "> " + line);

                }

                return buffer.toString();


            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                // Every failure path returns null, which onPostExecute treats as "no result" and
                // writes nothing, leaving the previous flag in place.
                return null;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                // Runs on success and failure alike, so the connection and reader are released
                // even after an early return.
                if (con != null) {
                    con.disconnect();
                }
                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An empty or failed response skips all writes, so the previously stored flag and
            // minimum stay as they were.
            if (result!=null && !result.equalsIgnoreCase("")) {
                try {
                    // the result is a JSON object holding the current app version
                    JSONObject resultsObject = new JSONObject(result);
                    // If the version key is found compare it with the installed version
                    if (resultsObject.has("currentAndroidAppVersion")) {
                        // Stays 0 if parsing fails; since a version code below 0 is not compared
                        // as smaller, that path ends with the flag false and 0 stored.
                        int minimumVersion = 0;
                        // Try and get the minimum version
                        try {
                            // The version is read as a string and parsed; e.g. "42" gives 42,
                            // while "abc" throws, clears the flag and leaves the minimum at 0.
                            minimumVersion = Integer.valueOf(resultsObject.getString("currentAndroidAppVersion"));
                        } catch (Exception e) {
                            SetNoUpdateRequired();
                        }
                        // Store the minimum version number
                        SetMinimumVersion(minimumVersion);
                        // If the current version is less than the required version we should set an updateRequired flag
                        if (currentVersionNumber < minimumVersion) {
                            // A JSON body without the version key falls through without writing
                            // anything.
                            setUpdateRequired();
                        } else {
                            SetNoUpdateRequired();
                        }
                    }
                } catch (JSONException err) {
                    // If some part of the process fails we just assume its ok to use the app
                    SetNoUpdateRequired();
                }
            }
        }

    }

    /*************
     * Sets the update required alert flag
     */
    private static void setUpdateRequired() {
        // apply writes to disk asynchronously, but later reads through this same preferences
        // object already see the new value.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(Constants.UPDATES_PREFERENCES_KEY, true);
        editor.apply();
    }

    /*************
     * Clears the update required alert flag
     */
    private static void SetNoUpdateRequired() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(Constants.UPDATES_PREFERENCES_KEY, false);
        editor.apply();
    }

    /*************
     * Clears the stored update required alert flag
     */
    public static void ClearUpdatesData(Activity activity) {
        // Refreshes the static fields as a side effect, then forces the flag to false; the stored
        // minimum version is left unchanged.
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            sharedPreferences = activity.getSharedPreferences(activity.getString(R.string.Updates_Flag_Location), Context.MODE_PRIVATE);
            currentVersionNumber = pInfo.versionCode;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(Constants.UPDATES_PREFERENCES_KEY, false);
            editor.apply();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /*************
     * Stores the minimum version value
     */
    private static void SetMinimumVersion(int minimumVersion) {
        // Stores whatever onPostExecute parsed, including 0 when the server value could not be
        // parsed.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(Constants.UPDATES_VERSION_KEY, minimumVersion);
        editor.apply();
    }

    /*************
     * Returns the last read minimum version value
     */
    public static int GetMinimumVersion(Activity activity) {
        // Returns 0 when the package lookup fails or when no minimum has been stored yet.
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            sharedPreferences = activity.getSharedPreferences(activity.getString(R.string.Updates_Flag_Location), Context.MODE_PRIVATE);
            currentVersionNumber = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
        return sharedPreferences.getInt(Constants.UPDATES_VERSION_KEY, 0);
    }

    /*************
     * Returns the installed application version code
     */
    public static int GetCurrentVersion(Activity activity) {
        try {
            // Unlike the other lookups, this does not touch the preferences; on failure it returns
            // the fixed value 999999999 instead of a real version code.
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            currentVersionNumber = pInfo.versionCode;
            return currentVersionNumber;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 999999999;
        }
    }

}
