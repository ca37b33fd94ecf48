package com.dravenix.app.mobile.database.savedObjectDB;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravenix.app.mobile.database.UpgradeTools;
import com.dravenix.app.mobile.util.CookieManipulator;

import java.util.ArrayList;
import java.util.Date;

/**
 * This helper class with create a database from the SQLiteOpenHelper to save database objects to the user's device.
 * It provides functions to query, add, delete objects from the local database when write to or modifying the database.
 *
 * Each Object type is kept in it's own table for simplification.
 */

public class SavedObjectDbHelper extends SQLiteOpenHelper {

    //Please increase version number when adding tables or adding columns to tables
    public static final int DATABASE_VERSION = 2;
    /**
     * Changing this name opens a different file, so rows saved under the old name would no longer
     * be seen.
     */
    public static final String DATABASE_NAME = "SavedObject.db";

    /**
     * Passed to UpgradeTools during onUpgrade. It must be set before the first getWritableDatabase
     * or getReadableDatabase call, because that call is what runs onUpgrade.
     */
    public Activity mActivity;

    //Upgrade
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


        // Only version 1 is migrated. Any other older version reaches newVersion with no schema
        // change, so a future version bump needs its own branch here.
        if(oldVersion == 1){ //Update from version 1
            //This will make a copy of all the SavedObjects and put them into a new database, then create new tables in db.
            UpgradeTools.DatabaseExtractionTools dbExtractTools = new UpgradeTools.DatabaseExtractionTools(mActivity);
            // Rows are read out of the old SavedObjects table before the DROP below. Reversing
            // these two steps would lose every saved object.
            ArrayList<DatabaseObject> objectList = dbExtractTools.extractAllSavedObjectsFromDatabaseLevelOne(db, new UpgradeTools.DatabaseExtractionTools.ReminderDbHelper(mActivity).getWritableDatabase());
            // Drops the table only after its rows are held in objectList.
            db.execSQL("DROP TABLE IF EXISTS SavedObjects");
            // The new tables must exist before the reinserts below, or each insert fails with no
            // such table.
            createDatabaseTables(db);
            // The open db is passed to each add method. Calling getWritableDatabase from inside
            // onUpgrade makes SQLiteOpenHelper throw for a recursive call. Objects of any other
            // DatabaseObject type are dropped here.
            for(int i = 0; i < objectList.size(); i++){
                DatabaseObject dbObject = objectList.get(i);
                if(dbObject instanceof HoldMailDbObject)
                    addHoldMail(((HoldMailDbObject)dbObject), db);
                else if(dbObject instanceof SapDbObject)
                    addSAP(((SapDbObject)dbObject), db);
                else if(dbObject instanceof PriceDbObject)
                    addPrice(((PriceDbObject)dbObject), db);
            }
            // Tracks are rebuilt from the cookie, not from the old table.
            CookieManipulator cookieMan = new CookieManipulator();
            ArrayList<TrackDbObject> cookieObjList = cookieMan.getTracksFromCookie();
            // Duplicate tracking numbers in the cookie collapse to one row, because addTrack
            // replaces on a key conflict.
            for(int i = 0; i < cookieObjList.size(); i++)
                addTrack(cookieObjList.get(i), db);
        }
    }

    //Downgrade
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //nothing for now
    }

    //Create
    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh install gets the same tables that onUpgrade builds, so both paths end with one
        // schema.
        createDatabaseTables(db);
    }

    /**
     * IF NOT EXISTS leaves existing tables and their rows untouched when this runs on a database
     * that already has them. Every column is TEXT. Numbers written to them, such as HasAlarm 1/0
     * and AlarmDateTime millis, are stored as text and parsed back by getInt and getLong.
     */
    public void createDatabaseTables(SQLiteDatabase db){
        String CREATE_HOLD_MAIL_TABLE =
                "CREATE TABLE IF NOT EXISTS HoldMailTable (" +
                        "ConfirmationNumber TEXT PRIMARY KEY " +
                        ",Nickname TEXT" +
                        ",CustomerEmail TEXT" +
                        ",CustomerPhoneNumber TEXT" +
                        ",CustomerAddress TEXT" +
                        ",HoldMailStartDate TEXT" +
                        ",HoldMailResumeDeliveryDate TEXT" +
                        ",CalendarId TEXT" +
                        ",Reminder_Text TEXT" +
                        ",HasAlarm TEXT" +
                        ",AlarmDateTime TEXT" +
                        ",EventId TEXT" +
                        " )";

        String CREATE_SAP_TABLE =
                "CREATE TABLE IF NOT EXISTS SapTable (" +
                        "ConfirmationNumber TEXT PRIMARY KEY " +
                        ",Nickname TEXT" +
                        ",CustomerEmail TEXT" +
                        ",CustomerPhoneNumber TEXT" +
                        ",CalendarId TEXT" +
                        ",Reminder_Text TEXT" +
                        ",HasAlarm TEXT" +
                        ",AlarmDateTime TEXT" +
                        ",EventId TEXT" +
                        " )";

        String CREATE_PRICES_TABLE =
                "CREATE TABLE IF NOT EXISTS PriceTable (" +
                        "ConfirmationNumber TEXT PRIMARY KEY " +
                        ",Nickname TEXT" +
                        ",MailingDate TEXT" +
                        ",QueryString TEXT" +
                        ",PriceType TEXT" +
                        " )";

        String CREATE_TRACKS_TABLE =
                "CREATE TABLE IF NOT EXISTS TrackTable (" +
                        "TrackingNumber TEXT PRIMARY KEY " +
                        ",Nickname TEXT" +
                        " )";

        // The four tables are independent, so their creation order does not matter.
        db.execSQL(CREATE_HOLD_MAIL_TABLE);
        db.execSQL(CREATE_SAP_TABLE);
        db.execSQL(CREATE_PRICES_TABLE);
        db.execSQL(CREATE_TRACKS_TABLE);
    }


    /**
     * Constructor
     * @param context
     * @param activity
     */
    public SavedObjectDbHelper(Context context, Activity activity) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mActivity = activity;
    }


    //*******************************************
    //Hold Mail Table
    //*******************************************
    /**
     * Add a HoldMailDbObject some of the Objects information. ConfirmationNumber will be it's unique identifier
     * @param holdMailDbObj
     * @param db database to write to, or null to use this helper's writable database
     */
    public void addHoldMail(HoldMailDbObject holdMailDbObj, SQLiteDatabase db){
        // A null db means a normal call. onUpgrade always passes its own db.
        if(db == null)
            db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("ConfirmationNumber", holdMailDbObj.confirmationNumber);
        values.put("Nickname", holdMailDbObj.nickname);
        values.put("CustomerEmail", holdMailDbObj.customerEmail);
        values.put("CustomerPhoneNumber", holdMailDbObj.customerPhoneNum);
        values.put("CustomerAddress", holdMailDbObj.customerAddress);
        values.put("HoldMailStartDate", holdMailDbObj.holdMailStartDate);
        values.put("HoldMailResumeDeliveryDate", holdMailDbObj.holdMailResumeDeliveryDate);
        values.put("CalendarId", holdMailDbObj.calendarId);
        values.put("Reminder_Text", holdMailDbObj.reminderText);
        // Stored as 1 or 0. The getters treat only 1 as true.
        values.put("HasAlarm", holdMailDbObj.hasAlarm ? 1 : 0);
        // A null alarm is stored as 0, so it reads back as Date(0), the epoch, rather than null.
        values.put("AlarmDateTime", (holdMailDbObj.alarmDateTime != null) ? holdMailDbObj.alarmDateTime.getTime() : 0);
        values.put("EventId", holdMailDbObj.eventId);

        // Inserting Row
        db.insertWithOnConflict("HoldMailTable",null,values, SQLiteDatabase.CONFLICT_REPLACE);

    }

    /**
     * Updates a holdMail with the nickname you provide
     * @param holdMailDbObj
     */
    public void updateHoldMailWithNickname(HoldMailDbObject holdMailDbObj){
        // Only the seven columns below are written. CalendarId, Reminder_Text, HasAlarm,
        // AlarmDateTime and EventId keep their stored values. If no row has this number, nothing
        // changes and no row is added.
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("ConfirmationNumber", holdMailDbObj.confirmationNumber);
        values.put("Nickname", holdMailDbObj.nickname);
        values.put("CustomerEmail", holdMailDbObj.customerEmail);
        values.put("CustomerPhoneNumber", holdMailDbObj.customerPhoneNum);
        values.put("CustomerAddress", holdMailDbObj.customerAddress);
        values.put("HoldMailStartDate", holdMailDbObj.holdMailStartDate);
        values.put("HoldMailResumeDeliveryDate", holdMailDbObj.holdMailResumeDeliveryDate);

        String where = "ConfirmationNumber = ?";

        // String.valueOf turns a null number into the text "null", which matches no row with a
        // NULL key.
        db.update("HoldMailTable", values, where, new String[]{String.valueOf(holdMailDbObj.confirmationNumber)});

    }

    /**
     * Delete a HoldMailDbObject by confirmationNumber
     * @param confirmationNumber
     */
    public void deleteHoldMail(String confirmationNumber){
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Deleting a number that is not stored removes nothing and raises no error.
            db.delete("HoldMailTable", "ConfirmationNumber= ?", new String[]{String.valueOf(confirmationNumber)});
        }catch(SQLException e){System.out.println("Catching SQLException e when attempting to delete from database");}
    }

    /**
     * By inputting a confirmationNumber you can extract the HoldMailDbObject with it's nickname attached if available
     * @param confirmationNumber
     * @return the matching object, or null if there is none
     */
    public HoldMailDbObject getHoldMailByConfirmationNumber(String confirmationNumber) {
        // The object is filled and returned only when a row matches.
        HoldMailDbObject holdMailDbObj = new HoldMailDbObject();
        // The words "TEXT" after CalendarId and the later columns act as column aliases, not
        // types. Values are read by position, so this column order must match the getX indexes
        // below.
        String selectQuery = "SELECT " +
                "ConfirmationNumber," +
                "Nickname," +
                "CustomerEmail," +
                "CustomerPhoneNumber," +
                "CustomerAddress," +
                "HoldMailStartDate," +
                "HoldMailResumeDeliveryDate," +
                "CalendarId TEXT," +
                "Reminder_Text TEXT," +
                "HasAlarm TEXT," +
                "AlarmDateTime TEXT," +
                "EventId TEXT" +
                " FROM " +
                "HoldMailTable WHERE " +
                "ConfirmationNumber = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(confirmationNumber)});

        // ConfirmationNumber is the primary key, so at most one row comes back and the loop runs
        // once.
        if (cursor.moveToFirst()) {
            do {

                holdMailDbObj.confirmationNumber = cursor.getString(0);
                holdMailDbObj.nickname = cursor.getString(1);
                holdMailDbObj.customerEmail = cursor.getString(2);
                holdMailDbObj.customerPhoneNum = cursor.getString(3);
                holdMailDbObj.customerAddress = cursor.getString(4);
                holdMailDbObj.holdMailStartDate = cursor.getString(5);
                holdMailDbObj.holdMailResumeDeliveryDate = cursor.getString(6);
                // CalendarId is read as an int even though the column is TEXT.
                holdMailDbObj.calendarId = cursor.getInt(7);
                holdMailDbObj.reminderText = cursor.getString(8);
                holdMailDbObj.hasAlarm = cursor.getInt(9) == 1;
                // A stored 0 becomes Date(0), not null.
                holdMailDbObj.alarmDateTime = new Date(cursor.getLong(10));
                holdMailDbObj.eventId = cursor.getLong(11);

            } while (cursor.moveToNext());
            cursor.close();
            return holdMailDbObj;
        }


        cursor.close();
        // A miss returns null, not an empty object.
        return null;
    }

    /**
     * All HoldMailDbObjects from the database will be extracted into an ArrayList with their nicknames if available
     * @return
     */
    public ArrayList<HoldMailDbObject> getAllHoldMails() {

        // With no rows, the empty list is returned rather than null.
        ArrayList<HoldMailDbObject> HoldMailDbObjList = new ArrayList<HoldMailDbObject>();

        String selectQuery = "SELECT " +
                "ConfirmationNumber," +
                "Nickname," +
                "CustomerEmail," +
                "CustomerPhoneNumber," +
                "CustomerAddress," +
                "HoldMailStartDate," +
                "HoldMailResumeDeliveryDate," +
                "CalendarId TEXT," +
                "Reminder_Text TEXT," +
                "HasAlarm TEXT," +
                "AlarmDateTime TEXT," +
                "EventId TEXT" +
                " FROM " +
                "HoldMailTable";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                // A new object per row, so each list entry is distinct.
                HoldMailDbObject holdMailDbObj = new HoldMailDbObject();
                holdMailDbObj.confirmationNumber = cursor.getString(0);
                holdMailDbObj.nickname = cursor.getString(1);
                holdMailDbObj.customerEmail = cursor.getString(2);
                holdMailDbObj.customerPhoneNum = cursor.getString(3);
                holdMailDbObj.customerAddress = cursor.getString(4);
                holdMailDbObj.holdMailStartDate = cursor.getString(5);
                holdMailDbObj.holdMailResumeDeliveryDate = cursor.getString(6);
                holdMailDbObj.calendarId = cursor.getInt(7);
                holdMailDbObj.reminderText = cursor.getString(8);
                holdMailDbObj.hasAlarm = cursor.getInt(9) == 1;
                holdMailDbObj.alarmDateTime = new Date(cursor.getLong(10));
                holdMailDbObj.eventId = cursor.getLong(11);
                HoldMailDbObjList.add(holdMailDbObj);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Row order is whatever SQLite returns, since there is no ORDER BY.
        return HoldMailDbObjList;
    }



    //*******************************************
    //Sap Table
    //*******************************************
    /**
     * Add a SapDbObject some of the Objects information. ConfirmationNumber will be it's unique identifier
     * @param sapDbObject
     * @param db database to write to, or null to use this helper's writable database
     */
    public void addSAP(SapDbObject sapDbObject, SQLiteDatabase db){
        // A null db means a normal call. onUpgrade always passes its own db.
        if(db == null)
            db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("ConfirmationNumber", sapDbObject.confirmationNumber);
        values.put("Nickname", sapDbObject.nickname);
        values.put("CustomerEmail", sapDbObject.customerEmail);
        values.put("CustomerPhoneNumber", sapDbObject.customerPhoneNum);
        values.put("CalendarId", sapDbObject.calendarId);
        values.put("Reminder_Text", sapDbObject.reminderText);
        // Stored as 1 or 0. The getters treat only 1 as true.
        values.put("HasAlarm", sapDbObject.hasAlarm ? 1 : 0);
        // A null alarm is stored as 0 and reads back as Date(0).
        values.put("AlarmDateTime", (sapDbObject.alarmDateTime != null) ? sapDbObject.alarmDateTime.getTime() : 0);
        values.put("EventId", sapDbObject.eventId);

        // Inserting Row
        db.insertWithOnConflict("SapTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);

    }

    /**
     * Updates a sap with the nickname you provide
     * @param sapDbObject
     */
    public void updateSAPWithNickname(SapDbObject sapDbObject){
        // Only the four columns below change. CalendarId, Reminder_Text, HasAlarm, AlarmDateTime
        // and EventId keep their stored values.
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("ConfirmationNumber", sapDbObject.confirmationNumber);
        values.put("Nickname", sapDbObject.nickname);
        values.put("CustomerEmail", sapDbObject.customerEmail);
        values.put("CustomerPhoneNumber", sapDbObject.customerPhoneNum);

        String where = "ConfirmationNumber = ?";

        // If no row has this number, nothing is updated and nothing is inserted.
        db.update("SapTable", values, where, new String[]{String.valueOf(sapDbObject.confirmationNumber)});

    }

    /**
     * Delete a SapDbObject by confirmationNumber
     * @param confirmationNumber
     */
    public void deleteSAP(String confirmationNumber){
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.delete("SapTable", "ConfirmationNumber= ?", new String[]{String.valueOf(confirmationNumber)});
        }catch(SQLException e){System.out.println("Catching SQLException e when attempting to delete from database");}
    }

    /**
     * By inputting a confirmationNumber you can extract the SapDbObject with it's nickname attached if available
     * @param confirmationNumber
     * @return the matching object, or null if there is none
     */
    public SapDbObject getSAPByConfirmationNumber(String confirmationNumber) {
        SapDbObject sapDbObj = new SapDbObject();
        // SapTable has no address or date columns, so indexes here run 0 to 8 and differ from the
        // HoldMail getters.
        String selectQuery = "SELECT " +
                "ConfirmationNumber," +
                "Nickname," +
                "CustomerEmail," +
                "CustomerPhoneNumber," +
                "CalendarId TEXT," +
                "Reminder_Text TEXT," +
                "HasAlarm TEXT," +
                "AlarmDateTime TEXT," +
                "EventId TEXT" +
                " FROM " +
                "SapTable WHERE " +
                "ConfirmationNumber = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(confirmationNumber)});

        // The primary key allows at most one matching row.
        if (cursor.moveToFirst()) {
            do {
                sapDbObj.confirmationNumber = cursor.getString(0);
                sapDbObj.nickname = cursor.getString(1);
                sapDbObj.customerEmail = cursor.getString(2);
                sapDbObj.customerPhoneNum = cursor.getString(3);
                sapDbObj.calendarId = cursor.getInt(4);
                sapDbObj.reminderText = cursor.getString(5);
                sapDbObj.hasAlarm = cursor.getInt(6) == 1;
                sapDbObj.alarmDateTime = new Date(cursor.getLong(7));
                sapDbObj.eventId = cursor.getLong(8);
            } while (cursor.moveToNext());
            cursor.close();
            return sapDbObj;
        }


        cursor.close();
        // A miss returns null.
        return null;
    }

    /**
     * All SapDbObjects from the database will be extracted into an ArrayList with their nicknames if available
     * @return
     */
    public ArrayList<SapDbObject> getAllSAPs() {

        // With no rows, the empty list is returned.
        ArrayList<SapDbObject> SapDbObjList = new ArrayList<SapDbObject>();

        String selectQuery = "SELECT " +
                "ConfirmationNumber," +
                "Nickname," +
                "CustomerEmail," +
                "CustomerPhoneNumber," +
                "CalendarId TEXT," +
                "Reminder_Text TEXT," +
                "HasAlarm TEXT," +
                "AlarmDateTime TEXT," +
                "EventId TEXT" +
                " FROM " +
                "SapTable";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                SapDbObject sapDbObj = new SapDbObject();
                sapDbObj.confirmationNumber = cursor.getString(0);
                sapDbObj.nickname = cursor.getString(1);
                sapDbObj.customerEmail = cursor.getString(2);
                sapDbObj.customerPhoneNum = cursor.getString(3);
                sapDbObj.calendarId = cursor.getInt(4);
                sapDbObj.reminderText = cursor.getString(5);
                sapDbObj.hasAlarm = cursor.getInt(6) == 1;
                sapDbObj.alarmDateTime = new Date(cursor.getLong(7));
                sapDbObj.eventId = cursor.getLong(8);

                SapDbObjList.add(sapDbObj);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return SapDbObjList;
    }



    //*******************************************
    //Prices Table
    //*******************************************
    /**
     * Add a PriceDbObject some of the Objects information. ConfirmationNumber will be it's unique identifier
     * @param priceDbObject
     * @param db database to write to, or null to use this helper's writable database
     * @return the row ID of the inserted row, or -1 on error
     */
    public long addPrice(PriceDbObject priceDbObject, SQLiteDatabase db){
        // Saving a price with an existing confirmation number replaces that whole row.
        if(db == null)
            db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("ConfirmationNumber", priceDbObject.confirmationNumber);
        values.put("Nickname", priceDbObject.nickname);
        values.put("MailingDate", priceDbObject.mailingDate);
        values.put("QueryString", priceDbObject.queryString);
        values.put("PriceType", priceDbObject.priceType);

        // Inserting Row
        return db.insertWithOnConflict("PriceTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);

    }

    /**
     * Updates a Price with the nickname you provide
     * @param priceDbObject
     */
    public void updatePriceWithNickname(PriceDbObject priceDbObject){
        // Every price column is rewritten, so this behaves as a full update of an existing row. A
        // missing row is not created.
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("ConfirmationNumber", priceDbObject.confirmationNumber);
        values.put("Nickname", priceDbObject.nickname);
        values.put("MailingDate", priceDbObject.mailingDate);
        values.put("QueryString", priceDbObject.queryString);
        values.put("PriceType", priceDbObject.priceType);

        String where = "ConfirmationNumber = ?";

        db.update("PriceTable", values, where, new String[]{String.valueOf(priceDbObject.confirmationNumber)});

    }

    /**
     * Delete a PriceDbObject by priceID
     * @param priceID
     */
    public void deletePrice(String priceID){
        // priceID is matched against the ConfirmationNumber column.
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.delete("PriceTable", "ConfirmationNumber= ?", new String[]{String.valueOf(priceID)});
        }catch(SQLException e){System.out.println("Catching SQLException e when attempting to delete from database");}
    }

    /**
     * By inputting a confirmationNumber you can extract the priceDbObject with it's nickname attached if available
     * @param priceID
     * @return the matching object, or null if there is none
     */
    public PriceDbObject getPriceByConfirmationNumber(String priceID) {
        // Filled and returned only when a row matches. Otherwise null comes back.
        PriceDbObject priceDbObj = new PriceDbObject();
        String selectQuery = "SELECT " +
                "ConfirmationNumber," +
                "Nickname," +
                "MailingDate," +
                "QueryString," +
                "PriceType" +
                " FROM " +
                "PriceTable WHERE " +
                "ConfirmationNumber = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(priceID)});

        if (cursor.moveToFirst()) {
            do {
                priceDbObj.confirmationNumber = cursor.getString(0);
                priceDbObj.nickname = cursor.getString(1);
                priceDbObj.mailingDate = cursor.getString(2);
                priceDbObj.queryString = cursor.getString(3);
                priceDbObj.priceType = cursor.getString(4);
            } while (cursor.moveToNext());
            cursor.close();
            return priceDbObj;
        }


        cursor.close();
        return null;
    }

    /**
     * All PriceDbObjects from the database will be extracted into an ArrayList with their nicknames if available
     * @return
     */
    public ArrayList<PriceDbObject> getAllPrices() {

        // With no rows, the empty list is returned.
        ArrayList<PriceDbObject> PriceDbObjList = new ArrayList<PriceDbObject>();

        String selectQuery = "SELECT " +
                "ConfirmationNumber," +
                "Nickname," +
                "MailingDate," +
                "QueryString," +
                "PriceType" +
                " FROM " +
                "PriceTable";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                PriceDbObject priceDbObj = new PriceDbObject();
                priceDbObj.confirmationNumber = cursor.getString(0);
                priceDbObj.nickname = cursor.getString(1);
                priceDbObj.mailingDate = cursor.getString(2);
                priceDbObj.queryString = cursor.getString(3);
                priceDbObj.priceType = cursor.getString(4);
                PriceDbObjList.add(priceDbObj);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return PriceDbObjList;
    }



    //*******************************************
    //Tracks Table
    //*******************************************
    /**
     * Add a TrackDbObject some of the Objects information. trackingNumber will be it's unique identifier
     * @param trackDbObject
     * @param db database to write to, or null to use this helper's writable database
     * @return the row ID of the inserted row, or -1 on error
     */
    public long addTrack(TrackDbObject trackDbObject, SQLiteDatabase db){
        // A null db means a normal call. onUpgrade passes its own db.
        if(db == null)
            db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("TrackingNumber", trackDbObject.trackingNumber);
        // Saving an existing tracking number replaces its nickname.
        values.put("Nickname", trackDbObject.nickname);

        // Inserting Row
        return db.insertWithOnConflict("TrackTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);

    }

    /**
     * Delete a TrackDbObject by tracking number
     * @param trackNum
     */
    public void deleteTrack(String trackNum){
        SQLiteDatabase db = getWritableDatabase();
        try {
            // A tracking number that is not stored removes nothing.
            db.delete("TrackTable", "TrackingNumber= ?", new String[]{String.valueOf(trackNum)});
        }catch(SQLException e){System.out.println("Catching SQLException e when attempting to delete from database");}
    }

    /**
     * Delete all tracks
     */
    public void deleteAllTracks(){
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Removes every row but keeps the table, so later addTrack calls still work.
            db.execSQL("delete from TrackTable");
        }catch(SQLException e){System.out.println("Catching SQLException e when attempting to delete from database");}
    }

    /**
     * By inputting a trackingNumber you can extract the TrackDbObject with it's nickname attached if available
     * @param trackingNumber
     * @return the matching object, or null if there is none
     */
    public TrackDbObject getTrackByTrackingNumber(String trackingNumber) {
        // Filled and returned only when a row matches.
        TrackDbObject trackDbObject = new TrackDbObject();
        String selectQuery = "SELECT " +
                "TrackingNumber," +
                "Nickname" +
                " FROM " +
                "TrackTable WHERE " +
                "TrackingNumber = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(trackingNumber)});
        // TrackingNumber is the primary key, so the loop runs at most once.
        if (cursor.moveToFirst()) {
            do {
                trackDbObject.trackingNumber = cursor.getString(0);
                trackDbObject.nickname = cursor.getString(1);
            } while (cursor.moveToNext());
            cursor.close();
            return trackDbObject;
        }
        cursor.close();
        // A miss returns null.
        return null;
    }

    /**
     * All TrackDbObjects from the database will be extracted into an ArrayList with their nicknames if available
     * @return
     */
    public ArrayList<TrackDbObject> getAllTracks() {

        // With no rows, the empty list is returned.
        ArrayList<TrackDbObject> TrackDbObjList = new ArrayList<TrackDbObject>();

        String selectQuery = "SELECT " +
                "TrackingNumber," +
                "Nickname" +
                " FROM " +
                "TrackTable";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                TrackDbObject trackDbObject = new TrackDbObject();
                trackDbObject.trackingNumber = cursor.getString(0);
                trackDbObject.nickname = cursor.getString(1);
                TrackDbObjList.add(trackDbObject);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return TrackDbObjList;
    }

}
