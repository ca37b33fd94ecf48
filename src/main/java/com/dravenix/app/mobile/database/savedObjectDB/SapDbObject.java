package com.dravenix.app.mobile.database.savedObjectDB;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Date;

/**
 * Scheduled pickup that can be saved to database, with its reminder.
 */
public class SapDbObject extends DatabaseObject implements Serializable {
    private String DATABASE_OBJECT_TYPE = "Sap";
    public String confirmationNumber;
    public String nickname;
    public String customerEmail;
    public String customerPhoneNum;
    //Reminder
    public Integer calendarId;
    public String reminderText;
    public boolean hasAlarm;
    public Date alarmDateTime;
    public long eventId;

    public SapDbObject(){
        setDbObjectType(DATABASE_OBJECT_TYPE);
    }

    /**
     * Reads the keys WebSAPInterface writes back to the page for a pickup. A missing key gives "".
     * @param json
     */
    public SapDbObject(String json){
        setDbObjectType(DATABASE_OBJECT_TYPE);
        try {
            JSONObject jsonData = new JSONObject(json);
            confirmationNumber = jsonData.optString("confirmationNumber");
            nickname = jsonData.optString("nickname");
            customerEmail = jsonData.optString("email");
            customerPhoneNum = jsonData.optString("phone");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the reminder fields. eventId 0 means no calendar event.
     */
    public void deleteReminderData(){
        calendarId = null;
        reminderText = null;
        hasAlarm = false;
        alarmDateTime = null;
        eventId = 0;
    }

}
