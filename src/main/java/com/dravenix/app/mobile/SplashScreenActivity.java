/*
 * Shows a splash layout while a background thread waits up to two seconds, then finishes this
 * activity and opens either the terms screen or the main screen. A finger-down touch wakes the
 * waiting thread early. Destroying the activity interrupts the thread during its wait, so nothing
 * is opened. The terms screen is chosen when the version code stored as accepted in the default
 * shared preferences differs from the installed one.
 */
package com.dravenix.app.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.dravenix.app.R;
import com.dravenix.app.mobile.util.Constants;

public class SplashScreenActivity extends Activity {

    // Splash screen timer

    private static int SPLASH_TIME_OUT = 2000;
    /**
     * Replaced in onCreate; this initial thread only keeps onDestroy and onTouchEvent from getting
     * null before that.
     */
    private Thread mSplashThread = new Thread();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Change background color of status bar, and make status icons dark on M and above
        Window window = this.getWindow();
        // The status bar colour only takes effect with this flag set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.actionbar_gray));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
             getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        mSplashThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Inside this anonymous Thread, 'this' is the same object as mSplashThread, so
                    // the notifyAll in onTouchEvent wakes this wait.
                    synchronized (this) {
                        // Wait given period of time or exit on touch
                        wait(SPLASH_TIME_OUT);
                    }
                } catch (InterruptedException ignored) {
                    // onDestroy interrupts the wait: the user left, so nothing opens.
                    return;
                }
                finish();

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SplashScreenActivity.this);
                // -1 means no acceptance has been stored, so the comparison below sends the user
                // to the terms screen.
                long acceptedVersion = prefs.getLong(Constants.TERMS_CONDITIONS_PREFERENCES_KEY, -1);

                long version = 0;

                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    version = pInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    // If the package lookup fails, version stays 0 and the routing below still
                    // runs.
                    displayCrashDialogue(getResources().getString(R.string.general_error_title), getResources().getString(R.string.general_error_message), getResources().getString(R.string.general_error_button_text), ContextCompat.getDrawable(SplashScreenActivity.this, R.drawable.akqa_alert_icon));
                }

                if (acceptedVersion != version) {
                    Intent termsConditionsActivity = new Intent(SplashScreenActivity.this, TermsConditionsActivity.class);
                    // The activity has already been finished, so the next screen is started as a
                    // new task with anything above it cleared.
                    termsConditionsActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(termsConditionsActivity);
                } else {
                    Intent mainActivity = new Intent(SplashScreenActivity.this, MainActivity.class);
                    mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainActivity);
                }

                interrupt();
            }
        };

        // Start timer
        mSplashThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSplashThread.interrupt();
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // On touch, wake mSplashThread so it launches the next activity
        if (evt.getAction() == MotionEvent.ACTION_DOWN) {
            // notifyAll requires holding the thread object's monitor, which is the same lock the
            // timer thread waits on.
            synchronized (mSplashThread) {
                mSplashThread.notifyAll();
            }
        }
        // Every touch event is consumed, whether or not it woke the thread.
        return true;
    }

    /**
     * The dialog cannot be cancelled, and its only button finishes the activity and removes its
     * task.
     */
    public void displayCrashDialogue(String title, String message, String buttonText, Drawable icon) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.setIcon(icon);
        dialogBuilder.setCancelable(false).setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface diag, int which) {
                finishAndRemoveTask();
            }
        });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }
}
