/*
 * Builds a version-1 saved-object database by hand, puts reminder rows in the separate reminder
 * database and tracking numbers in a Base64 cookie, then opens SavedObjectDbHelper and checks what
 * the upgrade carried over. Hold mail and pickup rows are expected to take reminder text, alarm
 * time and event id from the reminder row keyed by their confirmation number. Prices keep their
 * query string. Tracks come from the cookie, not from the old Track row, since only T1 and T2 are
 * found.
 */
package com.dravenix.app.mobile.database;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.webkit.CookieManager;

import com.dravenix.app.mobile.database.savedObjectDB.HoldMailDbObject;
import com.dravenix.app.mobile.database.savedObjectDB.SapDbObject;
import com.dravenix.app.mobile.database.savedObjectDB.SavedObjectDbHelper;
import com.dravenix.app.mobile.util.CookieManipulator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpgradeToolsTest {

    @Test
    public void versionOneKeepsObjectsWithRemindersAndTakesTracksFromCookie() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // The old table must exist under the helper's database name and be closed at version 1
        // before the helper is built, so that opening the helper starts from that version.
        SQLiteDatabase old = activity.openOrCreateDatabase(SavedObjectDbHelper.DATABASE_NAME, Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE SavedObjects (ObjectType TEXT, ObjectJson TEXT)");
        String[][] rows = {
                {"HoldMail", "{\"confirmationNumber\":\"H1\",\"nickname\":\"home\",\"address\":\"1 Main St\",\"startDate\":\"01/02/2025\"}"},
                {"Sap", "{\"confirmationNumber\":\"S1\",\"nickname\":\"office\",\"phone\":\"555\"}"},
                {"Price", "{\"id\":\"P1\",\"mailingDate\":\"d1\",\"priceSearchData\":{\"nickname\":\"box\",\"queryString\":\"q=1\",\"type\":\"dom\"}}"},
                {"Track", "{\"trackingNumber\":\"OLD\"}"}};
        for (String[] row : rows)
            old.execSQL("INSERT INTO SavedObjects VALUES (?, ?)", row);
        old.setVersion(1);
        old.close();
        // The assertions below tie the columns together: the third is the reminder text, the fifth
        // the alarm time in milliseconds ('5000' gives getTime() 5000) and the sixth the event id.
        SQLiteDatabase reminders = new UpgradeTools.DatabaseExtractionTools.ReminderDbHelper(activity).getWritableDatabase();
        reminders.execSQL("INSERT INTO Reminders VALUES ('H1', '2', 'Hold ends', '1', '5000', '7')");
        reminders.execSQL("INSERT INTO Reminders VALUES ('S1', '2', 'USPS: 3 packages', '0', '0', '8')");
        reminders.close();
        String cookie = "{\"trackingNumbers\":[{\"trackingNumber\":\"T1\",\"nickName\":\"gift\"},{\"trackingNumber\":\"T2\"}]}";
        // NO_WRAP keeps line breaks out of the cookie value. The second entry has no nickName.
        CookieManager.getInstance().setCookie(CookieManipulator.TRACK_URL,
                CookieManipulator.COOKIE_NAME + "=" + Base64.encodeToString(cookie.getBytes(), Base64.NO_WRAP));

        // Constructing the helper is what runs the upgrade; nothing else is called between setup
        // and the reads.
        SavedObjectDbHelper db = new SavedObjectDbHelper(activity, activity);

        HoldMailDbObject hm = db.getHoldMailByConfirmationNumber("H1");
        assertEquals("1 Main St", hm.customerAddress);
        assertEquals("Hold ends", hm.reminderText);
        assertEquals(5000, hm.alarmDateTime.getTime());
        assertEquals(7, hm.eventId);
        SapDbObject sap = db.getSAPByConfirmationNumber("S1");
        assertEquals("USPS: 3 packages", sap.reminderText);
        assertEquals(8, sap.eventId);
        assertEquals("q=1", db.getPriceByConfirmationNumber("P1").queryString);
        assertEquals(2, db.getAllTracks().size());
        assertEquals("gift", db.getTrackByTrackingNumber("T1").nickname);
        // A cookie entry without nickName comes back with an empty nickname, not null.
        assertEquals("", db.getTrackByTrackingNumber("T2").nickname);
    }
}
