/*
 * Checks where SplashScreenActivity goes next: the terms screen on first launch or when the stored
 * accepted version differs from the installed versionCode, the main screen when they match, and
 * nowhere once the user backs out. nextScreen works on wall-clock time, sleeping and polling the
 * shadow activity instead of idling the main looper, so the splash's own timing is what is
 * exercised.
 */
package com.dravenix.app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.dravenix.app.mobile.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /** Launches the splash, touches it once its timer runs and returns the screen it opens. */
    private String nextScreen() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // start is taken before the 300 ms sleep, so the one-second bound covers the sleep, the
        // touch and the polling.
        long start = System.currentTimeMillis();
        Thread.sleep(300);
        splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent next = null;
        // Polls every 50 ms for up to three seconds; if nothing starts, next stays null and the
        // last line throws.
        while (next == null && System.currentTimeMillis() - start < 3000) {
            Thread.sleep(50);
            next = shadowOf(splash).getNextStartedActivity();
        }
        // the touch ends the two-second wait
        assertTrue(System.currentTimeMillis() - start < 1000);
        assertTrue(splash.isFinishing());
        return next.getComponent().getClassName();
    }

    @Test
    public void firstLaunchOpensTheTermsScreen() throws Exception {
        assertEquals(TermsConditionsActivity.class.getName(), nextScreen());
    }

    @Test
    public void acceptedTermsOpenTheMainScreenUntilTheVersionChanges() throws Exception {
        // The installed versionCode is the value stored on acceptance, so writing it marks the
        // terms as accepted.
        long installed = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("com.dravenix.app", 0).versionCode;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong(Constants.TERMS_CONDITIONS_PREFERENCES_KEY, installed).commit();
        assertEquals(MainActivity.class.getName(), nextScreen());
        // A stored version one lower than the installed one sends the user back to the terms.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong(Constants.TERMS_CONDITIONS_PREFERENCES_KEY, installed - 1).commit();
        assertEquals(TermsConditionsActivity.class.getName(), nextScreen());
    }

    @Test
    public void backDuringTheSplashOpensNothing() throws Exception {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        splash.get().onBackPressed();
        // After back and a full teardown, waiting 2.5 seconds, past the two-second wait, shows
        // that nothing is started late.
        splash.pause().stop().destroy();
        Thread.sleep(2500);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
