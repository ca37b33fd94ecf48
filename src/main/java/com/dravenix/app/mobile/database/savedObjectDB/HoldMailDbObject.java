package com.dravenix.app.mobile.database.savedObjectDB;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Date;

/**
 * Hold mail request that can be saved to database, with its reminder.
 */
public class HoldMailDbObject extends DatabaseObject implements Serializable {
    private String DATABASE_OBJECT_TYPE = "HoldMail";
    public String confirmationNumber;
    public String nickname;
    public String customerEmail;
    public String customerPhoneNum;
    public String customerAddress;
    public String holdMailStartDate;
    public String holdMailResumeDeliveryDate;
    //Reminder
    public Integer calendarId;
    public String reminderText;
    public boolean hasAlarm;
    public Date alarmDateTime;
    public long eventId;

    public HoldMailDbObject(){
        setDbObjectType(DATABASE_OBJECT_TYPE);
    }

    /**
     * Reads the keys WebHoldMailInterface writes back to the page for a hold mail, plus "address".
     * A missing key gives "".
     * @param json
     */
    public HoldMailDbObject(String json){
        setDbObjectType(DATABASE_OBJECT_TYPE);
        try {
            JSONObject jsonData = new JSONObject(json);
            confirmationNumber = jsonData.optString("confirmationNumber");
            nickname = jsonData.optString("nickname");
            customerEmail = jsonData.optString("email");
            customerPhoneNum = jsonData.optString("phone");
            customerAddress = jsonData.optString("address");
            holdMailStartDate = jsonData.optString("startDate");
            holdMailResumeDeliveryDate = jsonData.optString("resumeDeliveryDate");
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
