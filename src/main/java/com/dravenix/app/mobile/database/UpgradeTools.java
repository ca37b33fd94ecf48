package com.dravenix.app.mobile.database;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravenix.app.mobile.database.savedObjectDB.DatabaseObject;
import com.dravenix.app.mobile.database.savedObjectDB.HoldMailDbObject;
import com.dravenix.app.mobile.database.savedObjectDB.PriceDbObject;
import com.dravenix.app.mobile.database.savedObjectDB.SapDbObject;

import java.util.ArrayList;
import java.util.Date;

/**
 * Reads the saved objects of a version 1 database so SavedObjectDbHelper.onUpgrade can move them
 * into the version 2 tables.
 *
 * Version 1 layout:
 * - SavedObject.db, table SavedObjects (ObjectType TEXT, ObjectJson TEXT): one row per saved object.
 *   ObjectType is "HoldMail", "Sap", "Price" or "Track"; ObjectJson is the object's JSON as its
 *   JSON constructor reads it (HoldMailDbObject, SapDbObject, PriceDbObject). Track rows are not
 *   read, tracks come from the cookie.
 * - Reminder.db (ReminderDbHelper), table Reminders (ConfirmationNumber TEXT PRIMARY KEY,
 *   CalendarId TEXT, Reminder_Text TEXT, HasAlarm TEXT, AlarmDateTime TEXT, EventId TEXT): the
 *   reminder of a hold mail or pickup, keyed by its confirmation number, with the values version 2
 *   stores (HasAlarm 1/0, AlarmDateTime in millis).
 */
public class UpgradeTools {

    public static class DatabaseExtractionTools {

        private Activity mActivity;

        public DatabaseExtractionTools(Activity activity){
            mActivity = activity;
        }

        /**
         * Hold mails, pickups and prices of the version 1 SavedObjects table, with the reminders
         * of reminderDb joined by confirmation number.
         * @param oldDb the version 1 database
         * @param reminderDb the version 1 reminder database
         * @return
         */
        public ArrayList<DatabaseObject> extractAllSavedObjectsFromDatabaseLevelOne(SQLiteDatabase oldDb, SQLiteDatabase reminderDb){
            ArrayList<DatabaseObject> objectList = new ArrayList<DatabaseObject>();

            Cursor cursor = oldDb.rawQuery("SELECT ObjectType, ObjectJson FROM SavedObjects", null);
            if (cursor.moveToFirst()) {
                do {
                    String type = cursor.getString(0);
                    String json = cursor.getString(1);
                    if ("HoldMail".equals(type)) {
                        HoldMailDbObject holdMailDbObj = new HoldMailDbObject(json);
                        Cursor reminder = queryReminder(reminderDb, holdMailDbObj.confirmationNumber);
                        if (reminder.moveToFirst()) {
                            holdMailDbObj.calendarId = reminder.getInt(0);
                            holdMailDbObj.reminderText = reminder.getString(1);
                            holdMailDbObj.hasAlarm = reminder.getInt(2) == 1;
                            holdMailDbObj.alarmDateTime = new Date(reminder.getLong(3));
                            holdMailDbObj.eventId = reminder.getLong(4);
                        }
                        reminder.close();
                        objectList.add(holdMailDbObj);
                    } else if ("Sap".equals(type)) {
                        SapDbObject sapDbObj = new SapDbObject(json);
                        Cursor reminder = queryReminder(reminderDb, sapDbObj.confirmationNumber);
                        if (reminder.moveToFirst()) {
                            sapDbObj.calendarId = reminder.getInt(0);
                            sapDbObj.reminderText = reminder.getString(1);
                            sapDbObj.hasAlarm = reminder.getInt(2) == 1;
                            sapDbObj.alarmDateTime = new Date(reminder.getLong(3));
                            sapDbObj.eventId = reminder.getLong(4);
                        }
                        reminder.close();
                        objectList.add(sapDbObj);
                    } else if ("Price".equals(type)) {
                        objectList.add(new PriceDbObject(json));
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();

            return objectList;
        }

        private Cursor queryReminder(SQLiteDatabase reminderDb, String confirmationNumber){
            return reminderDb.rawQuery("SELECT CalendarId, Reminder_Text, HasAlarm, AlarmDateTime, EventId" +
                    " FROM Reminders WHERE ConfirmationNumber = ?", new String[]{String.valueOf(confirmationNumber)});
        }

        /**
         * Opens the version 1 reminder database. If it does not exist it is created empty.
         */
        public static class ReminderDbHelper extends SQLiteOpenHelper {
            public static final int DATABASE_VERSION = 1;
            public static final String DATABASE_NAME = "Reminder.db";

            public ReminderDbHelper(Activity activity){
                super(activity, DATABASE_NAME, null, DATABASE_VERSION);
            }

            @Override
            public void onCreate(SQLiteDatabase db){
                db.execSQL("CREATE TABLE IF NOT EXISTS Reminders (" +
                        "ConfirmationNumber TEXT PRIMARY KEY " +
                        ",CalendarId TEXT" +
                        ",Reminder_Text TEXT" +
                        ",HasAlarm TEXT" +
                        ",AlarmDateTime TEXT" +
                        ",EventId TEXT" +
                        " )");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
                //nothing for now
            }
        }
    }

}
