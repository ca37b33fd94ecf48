/*
 * Tests the app-update check against an AppServer that answers with a chosen Android version,
 * while RequestedAddresses records and confines every http(s) address opened. AsyncTasks run
 * directly on the calling thread and the main looper is drained, so each runVersionCheck is
 * finished before the stored flag is read. After each test the proxy selector and the environment
 * are put back, since both are process-wide.
 */
package com.dravenix.app.mobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dravenix.stubs.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {

    private AppServer server;
    private RequestedAddresses requests;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new AppServer();
        requests = RequestedAddresses.install();
        // Runs each AsyncTask on the calling thread, so the request and its result complete inside
        // runVersionCheck.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        requests.uninstall();
        // The environment is global, and switching back to PROD keeps later tests from asking
        // other hosts.
        EnvironmentManager.changeMyCurrentEnvironment("PROD", null);
    }

    /** Runs the version check against the given store version and reads the flag it leaves. */
    private boolean updateRequiredFor(String storeVersion) {
        server.setAndroidVersion(storeVersion);
        Updates.runVersionCheck(activity);
        // Delivers any result posted to the main thread before the flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        return Updates.UpdateRequired(activity);
    }

    @Test
    public void theFlagFollowsTheStoreVersion() {
        int installed = Updates.GetCurrentVersion(activity);
        // Worked case: if 10 is installed, store 11 sets the flag and stores 11 as the minimum;
        // store 10 then clears the flag.
        assertTrue(updateRequiredFor(String.valueOf(installed + 1)));
        assertEquals(installed + 1, Updates.GetMinimumVersion(activity));
        assertFalse(updateRequiredFor(String.valueOf(installed)));

        // a version that is not a whole number clears the flag and the stored minimum
        assertTrue(updateRequiredFor(String.valueOf(installed + 1)));
        // The flag is set first so the test shows that 4.2 actually clears it, and the minimum
        // drops to 0.
        assertFalse(updateRequiredFor("4.2"));
        assertEquals(0, Updates.GetMinimumVersion(activity));

        // an empty answer (the server has no version) leaves the last outcome
        assertTrue(updateRequiredFor(String.valueOf(installed + 1)));
        // Null from the server leaves the flag true from the check before.
        assertTrue(updateRequiredFor(null));

        Updates.ClearUpdatesData(activity);
        assertFalse(Updates.UpdateRequired(activity));
    }

    @Test
    public void eachEnvironmentAsksItsOwnVersionAddress() {
        // A check follows each switch, so the recorded addresses come in this order: PROD has no
        // host prefix and the others prefix the lower-case environment name.
        for (String environment : new String[]{"PROD", "DEV", "SIT", "CAT"}) {
            EnvironmentManager.changeMyCurrentEnvironment(environment, activity);
            Updates.runVersionCheck(activity);
        }
        String suffix = Constants.UPDATES_CHECK_URL_SUFFIX;
        assertEquals(Arrays.asList("https://" + suffix, "https://dev-" + suffix, "https://sit-" + suffix, "https://cat-" + suffix),
                requests.addresses);
    }
}
