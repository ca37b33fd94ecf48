/*
 * Exercises SavedObjectDbHelper against a fresh database: for hold mail, pickups, prices and
 * tracks it adds a row, edits it, reads it back and deletes it, and it checks that lookups for
 * unknown keys give null. The update-with-nickname calls are expected to overwrite nickname and
 * contact fields while keeping the stored reminder text, alarm time and event id. Adding an object
 * whose key already exists replaces every column instead, which is how a cleared reminder is
 * saved.
 */
package com.dravenix.app.mobile.database.savedObjectDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SavedObjectDbHelperTest {

    private SavedObjectDbHelper db;

    @Before
    public void setUp() {
        // Robolectric gives each test its own app data, so the database starts empty; the activity
        // is passed as both constructor arguments.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        db = new SavedObjectDbHelper(activity, activity);
    }

    /**
     * Lets JSON be written with single quotes; every apostrophe becomes a double quote, so no
     * input may contain an apostrophe as data.
     */
    private static String json(String singleQuoted) {
        return singleQuoted.replace('\'', '"');
    }

    @Test
    public void eachTableRoundTripsAndUpdatesKeepReminders() {
        HoldMailDbObject hm = new HoldMailDbObject(json("{'confirmationNumber':'H1','nickname':'home','email':'a@b.c',"
                + "'phone':'555','address':'1 Main St','startDate':'01/02/2025','resumeDeliveryDate':'01/09/2025'}"));
        hm.reminderText = "Hold ends";
        hm.alarmDateTime = new Date(5000);
        hm.eventId = 7;
        db.addHoldMail(hm, null);
        // The update object carries no reminder fields; the checks below show nickname and address
        // overwritten while the reminder, alarm 5000 and event id 7 survive.
        db.updateHoldMailWithNickname(new HoldMailDbObject(json("{'confirmationNumber':'H1','nickname':'cabin','address':'2 Elm St'}")));
        HoldMailDbObject gotHm = db.getHoldMailByConfirmationNumber("H1");
        assertEquals("cabin", gotHm.nickname);
        assertEquals("2 Elm St", gotHm.customerAddress);
        assertEquals("Hold ends", gotHm.reminderText);
        assertEquals(5000, gotHm.alarmDateTime.getTime());
        assertEquals(7, gotHm.eventId);
        assertEquals(1, db.getAllHoldMails().size());
        db.deleteHoldMail("H1");
        assertTrue(db.getAllHoldMails().isEmpty());

        SapDbObject sap = new SapDbObject(json("{'email':'a@b.c','phone':'555','confirmationNumber':'S1','nickname':'office'}"));
        sap.reminderText = "USPS: 2 packages";
        sap.eventId = 9;
        db.addSAP(sap, null);
        // Only nickname and phone are supplied; phone 556 replaces 555, and the reminder text and
        // event id 9 stay.
        db.updateSAPWithNickname(new SapDbObject(json("{'confirmationNumber':'S1','nickname':'shop','phone':'556'}")));
        SapDbObject gotSap = db.getAllSAPs().get(0);
        assertEquals("shop", gotSap.nickname);
        assertEquals("556", gotSap.customerPhoneNum);
        assertEquals("USPS: 2 packages", db.getSAPByConfirmationNumber("S1").reminderText);
        assertEquals(9, gotSap.eventId);
        db.deleteSAP("S1");
        assertTrue(db.getAllSAPs().isEmpty());

        // Prices are keyed by id, with nickname, query string and type read from the nested
        // priceSearchData object.
        db.addPrice(new PriceDbObject(json("{'id':'P1','mailingDate':'d1','priceSearchData':{'nickname':'box','queryString':'q=1','type':'dom'}}")), null);
        db.updatePriceWithNickname(new PriceDbObject(json("{'id':'P1','mailingDate':'d1','priceSearchData':{'nickname':'tube','queryString':'q=1','type':'dom'}}")));
        assertEquals("tube", db.getAllPrices().get(0).nickname);
        PriceDbObject gotPrice = db.getPriceByConfirmationNumber("P1");
        assertEquals("q=1", gotPrice.queryString);
        assertEquals("dom", gotPrice.priceType);
        db.deletePrice("P1");
        assertTrue(db.getAllPrices().isEmpty());

        db.addTrack(new TrackDbObject("T1", "gift"), null);
        // A null nickname is accepted when adding a track.
        db.addTrack(new TrackDbObject("T2", null), null);
        assertEquals("gift", db.getTrackByTrackingNumber("T1").nickname);
        db.deleteTrack("T1");
        // After T1 is deleted only T2 remains, so it is the first element.
        assertEquals("T2", db.getAllTracks().get(0).trackingNumber);
        db.deleteAllTracks();
        assertTrue(db.getAllTracks().isEmpty());
    }

    @Test
    public void missGivesNull() {
        // Each getter gives null, not an empty object, when no row has the key.
        assertNull(db.getHoldMailByConfirmationNumber("none"));
        assertNull(db.getSAPByConfirmationNumber("none"));
        assertNull(db.getPriceByConfirmationNumber("none"));
        assertNull(db.getTrackByTrackingNumber("none"));
    }

    @Test
    public void keyConflictReplacesTheWholeRow() {
        HoldMailDbObject hm = new HoldMailDbObject(json("{'confirmationNumber':'H1','nickname':'home'}"));
        hm.reminderText = "Hold ends";
        hm.hasAlarm = true;
        hm.eventId = 7;
        db.addHoldMail(hm, null);
        // ReminderActivity's delete saves the object again with its reminder cleared
        hm.deleteReminderData();
        // Same confirmation number again: the row is replaced, not merged, so the cleared fields
        // come back as null, false and 0 and there is still one row.
        db.addHoldMail(hm, null);
        HoldMailDbObject got = db.getHoldMailByConfirmationNumber("H1");
        assertNull(got.reminderText);
        assertFalse(got.hasAlarm);
        assertEquals(0, got.eventId);
        assertEquals(1, db.getAllHoldMails().size());
    }
}
