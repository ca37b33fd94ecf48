/*
 * ShouldRequestAppRating reads and advances the launch count, DisplayTwoButtonRatingsRequest
 * writes the outcome that the next check reads, and both share the private "Ratings" preferences.
 */
package com.dravenix.app.mobile.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * The rating request. Every call of ShouldRequestAppRating counts one opening of the home screen;
 * from the fifth opening on (LAUNCHES_BEFORE_REQUEST) it says to ask. Yes opens the store page and
 * ends the requests for good; no starts the count again, so the request comes back after as many
 * openings. Both are kept in the "Ratings" SharedPreferences.
 */
public class Ratings {

    private static final String RATINGS_PREFERENCES = "Ratings";
    private static final String LAUNCH_COUNT_KEY = "launch_count";
    private static final String RATED_KEY = "rated";
    private static final int LAUNCHES_BEFORE_REQUEST = 5;

    public static boolean ShouldRequestAppRating(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(RATINGS_PREFERENCES, Context.MODE_PRIVATE);
        // Once rated, the count is neither read nor advanced again.
        if (prefs.getBoolean(RATED_KEY, false)) {
            return false;
        }
        // The count is raised and saved before the comparison; for example, a stored 4 becomes 5
        // and returns true, and every later call also returns true until a button resets or ends
        // it.
        int launchCount = prefs.getInt(LAUNCH_COUNT_KEY, 0) + 1;
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next call already sees the new count.
        prefs.edit().putInt(LAUNCH_COUNT_KEY, launchCount).apply();
        return launchCount >= LAUNCHES_BEFORE_REQUEST;
    }

    public static void DisplayTwoButtonRatingsRequest(String title, String message, String yesButtonText, String noButtonText, Drawable icon, final Activity callingActivity) {
        final SharedPreferences prefs = callingActivity.getSharedPreferences(RATINGS_PREFERENCES, Context.MODE_PRIVATE);
        AlertDialog.Builder ratingsDialog = new AlertDialog.Builder(callingActivity, android.R.style.Theme_Material_Light_Dialog);
        ratingsDialog.setTitle(title);
        ratingsDialog.setMessage(message);
        ratingsDialog.setIcon(icon);
        ratingsDialog.setCancelable(false)
                .setPositiveButton(yesButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The rated flag is saved before the store opens, so it holds even if
                        // neither store intent can be started.
                        prefs.edit().putBoolean(RATED_KEY, true).apply();
                        final String appPackageName = callingActivity.getPackageName();
                        try {
                            // The market scheme reaches an installed store app; with none to
                            // handle it, ActivityNotFoundException falls back to the same page on
                            // the web.
                            callingActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            callingActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                })
                .setNegativeButton(noButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Resetting to 0 means the next check stores 1, so the request comes back
                        // at the fifth check from here.
                        prefs.edit().putInt(LAUNCH_COUNT_KEY, 0).apply();
                    }
                });
        // The dialog cannot be shown on a finishing or destroyed activity; then nothing is saved,
        // the count stays at or above five, and the next check asks again.
        if (!callingActivity.isFinishing() && !callingActivity.isDestroyed()) {
            ratingsDialog.create().show();
        }
    }
}
