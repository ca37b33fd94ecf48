/*
 * Accepting the terms stores the installed versionCode under the terms key, the value the splash
 * screen compares, then opens the main screen as a new task with CLEAR_TOP and finishes.
 */
package com.dravenix.app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.dravenix.app.R;
import com.dravenix.app.mobile.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TermsConditionsActivityTest {

    @Test
    public void acceptingStoresTheVersionAndOpensTheMainScreen() throws Exception {
        TermsConditionsActivity terms = Robolectric.buildActivity(TermsConditionsActivity.class).setup().get();
        terms.findViewById(R.id.terms_conditions_accept_btn).performClick();

        long installed = terms.getPackageManager().getPackageInfo(terms.getPackageName(), 0).versionCode;
        // The default -1 makes a missing value fail the comparison.
        assertEquals(installed, PreferenceManager.getDefaultSharedPreferences(terms).getLong(Constants.TERMS_CONDITIONS_PREFERENCES_KEY, -1));
        Intent next = shadowOf(terms).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The flags are compared whole, so any extra flag would fail.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        assertTrue(terms.isFinishing());
    }
}
