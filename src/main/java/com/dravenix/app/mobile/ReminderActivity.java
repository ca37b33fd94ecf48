/*
 * Lets the user create, edit or delete a reminder for one saved hold-mail or pickup record, which
 * is chosen by the REMINDER_TYPE extra and looked up by REFERENCE_ID through SavedObjectDbHelper.
 * onCreate first looks for a readable device calendar. It then fills the screen with default or
 * stored reminder text and wires a checkbox, a date-time picker dialog, and save, cancel and
 * delete buttons. Saving inserts a one-hour calendar event at 9:00 on the reference date if the
 * record has none yet, may ask the clock app to set an alarm, returns the record as the Activity
 * result and writes it back through the helper. All listeners share the one record object loaded
 * in onCreate and change its alarm fields until save or delete.
 */
package com.dravenix.app.mobile;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dravenix.app.R;
import com.dravenix.app.mobile.database.savedObjectDB.DatabaseObject;
import com.dravenix.app.mobile.database.savedObjectDB.HoldMailDbObject;
import com.dravenix.app.mobile.database.savedObjectDB.PriceDbObject;
import com.dravenix.app.mobile.database.savedObjectDB.SapDbObject;
import com.dravenix.app.mobile.database.savedObjectDB.SavedObjectDbHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class ReminderActivity extends AppCompatActivity {

    /**
     * Log tag used only when the reference date fails to parse.
     */
    String TAG = "ReminderActivity";
    /**
     * Intent extra key whose value is compared case-insensitively with REMINDER_TYPE_HM or
     * REMINDER_TYPE_SAP to pick which record kind to load.
     */
    public static final String REMINDER_TYPE = "REMINDER_TYPE";
    public static final String REMINDER_TYPE_HM = "REMINDER_TYPE_HM";
    public static final String REMINDER_TYPE_SAP = "REMINDER_TYPE_SAP";
    /**
     * The remaining keys are read with getString, so callers must put String values; numbers put
     * as other types read back as null.
     */
    public static final String REFERENCE_ID = "REFERENCE_ID";
    public static final String REFERENCE_DATE = "REFERENCE_DATE";
    public static final String NUMPACKAGES = "NUMPACKAGES";
    public static final String REFERENCE_ADDRESS = "REFERENCE_ADDRESS";


    /**
     * Lifecycle
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //Preliminarily verify that user has a calendar on their device, and finish Activity if they don't.
        long originCalID = checkForNoCalendar();

        //Set Up Base UI
        setContentView(R.layout.activity_reminder_display);
        setupActionBarFeatures();
        final TextView titleText = findViewById(R.id.action_bar_text);

        final TextView alarmEditTxt = findViewById(R.id.reminder_display_editText);
        final TextView alarmTxt =  findViewById(R.id.reminder_display_alarm_txt);
        final TextView alarmDateTime =  findViewById(R.id.reminder_display_alarm_datetime);
        final CheckBox alarmChk = findViewById(R.id.reminder_display_alarm_chk);
        final Button saveBtn = findViewById(R.id.reminder_display_save_btn);
        final Button cancelBtn = findViewById(R.id.reminder_display_cancel_btn);
        final Button deleteBtn = findViewById(R.id.reminder_display_delete_btn);

        // Cancel closes without calling setResult, so the caller gets the default RESULT_CANCELED
        // and nothing is stored.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //Hide Alarm Time Indicators until an alarm has been determined.
        alarmTxt.setVisibility(View.INVISIBLE);
        alarmDateTime.setVisibility(View.INVISIBLE);

        // Every extra is optional; a missing one stays null, which setUpNineAmDateTime treats as
        // no reference date and the message strings print as "null".
        Bundle extras = getIntent().getExtras();
        String referenceID = null;
        String referenceDate = null;
        String numPackages = null;
        String referenceAddress = null;
        if (extras != null) {
            referenceID = extras.getString(REFERENCE_ID);
            referenceDate = extras.getString(REFERENCE_DATE);
            numPackages = extras.getString(NUMPACKAGES);
            referenceAddress = extras.getString(REFERENCE_ADDRESS);
        }

        SavedObjectDbHelper savedObjectDbHelper = new SavedObjectDbHelper(this, ReminderActivity.this);
        SapDbObject sapDbObject = null;
        HoldMailDbObject holdMailDbObject = null;

        // Only one record kind is ever loaded: the type extra selects the pickup or the hold-mail
        // lookup, both keyed by REFERENCE_ID as confirmation number, and the other reference stays
        // null.
        if (extras != null && extras.getString(REMINDER_TYPE).equalsIgnoreCase(REMINDER_TYPE_SAP)) {
            sapDbObject = savedObjectDbHelper.getSAPByConfirmationNumber(referenceID);
        }

        if (extras != null && extras.getString(REMINDER_TYPE).equalsIgnoreCase(REMINDER_TYPE_HM)) {
            holdMailDbObject = savedObjectDbHelper.getHoldMailByConfirmationNumber(referenceID);
        }

        //Set the Activity Title  & Alarm Text
        if(holdMailDbObject != null){
            alarmEditTxt.setText("Your USPS Holdmail service for " + referenceAddress + " expires today.");
            titleText.setText("Holdmail Reminder");
        } else if (sapDbObject != null){
            alarmEditTxt.setText("USPS: " + numPackages + " packages scheduled for pickup today.");
            titleText.setText("Pickup Reminder");
        }

        final Date nineAmDateTime = setUpNineAmDateTime(referenceDate);       //DEFAULT ALARM TIME VALUE (9am on the date the reminder is referring to)
        // A record counts as having an existing reminder when its reminderText is non-null; then
        // its stored alarm and text are shown and the delete button is enabled.
        if (holdMailDbObject != null && hasReminderData(holdMailDbObject)) {
            setupExistingHoldmailReminder(holdMailDbObject, referenceAddress, deleteBtn, alarmDateTime, alarmTxt, titleText, alarmEditTxt, alarmChk, savedObjectDbHelper);
        }
        //SAP
        if (sapDbObject != null && sapDbObject.reminderText != null) {
            setupExistingSapReminder(sapDbObject, numPackages, deleteBtn, alarmDateTime, alarmTxt, titleText, alarmEditTxt, alarmChk, savedObjectDbHelper);
        }

        //Set the Date/Time to the default nineAmDateTime until we know the right value.
        alarmDateTime.setTag(nineAmDateTime);

        // Final copies let the anonymous listeners capture them. finalCalID is -1 when
        // checkForNoCalendar found no calendar, because finish() only schedules closing and the
        // rest of onCreate still runs.
        final SapDbObject finalSapDbObject = sapDbObject;
        final HoldMailDbObject finalHoldMailDbObject = holdMailDbObject;
        final long finalCalID = originCalID;

        // Registered only after the setupExisting calls, so their setChecked(true) does not fire
        // it and the stored alarm time they display is kept. A later check by the user resets the
        // record's alarm to the 9:00 default and shows the view's tag, which is that same default,
        // not a time picked earlier.
        CheckBox.OnCheckedChangeListener cblistener = new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    // Alarm fields are only changed on records that already have a calendarId; the
                    // picker and the save button use the same guard.
                    if (finalHoldMailDbObject != null && finalHoldMailDbObject.calendarId != null ) {
                        finalHoldMailDbObject.alarmDateTime = nineAmDateTime;
                    } else if (finalSapDbObject != null && finalSapDbObject.calendarId != null ) {
                        finalSapDbObject.alarmDateTime = nineAmDateTime;
                    }
                    alarmTxt.setVisibility(View.VISIBLE);
                    alarmDateTime.setVisibility(View.VISIBLE);
                    // Full weekday and month names, then a 12-hour time with AM/PM marker, always
                    // in US English regardless of device locale.
                    SimpleDateFormat format = new SimpleDateFormat("EEEE, MMMM d, yyyy, h:mm a", Locale.US);
                    alarmDateTime.setText(format.format(((Date) alarmDateTime.getTag())));
                } else {
                    alarmTxt.setVisibility(View.INVISIBLE);
                    alarmDateTime.setVisibility(View.INVISIBLE);
                }
            }
        };

        alarmChk.setOnCheckedChangeListener(cblistener);
        alarmDateTime.setClickable(true);
        // Tapping the shown time opens a dialog holding a date picker and a time picker; nothing
        // changes until its set button is pressed.
        alarmDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View dialogView = View.inflate(ReminderActivity.this, R.layout.date_time_picker, null);
                final AlertDialog alertDialog = new AlertDialog.Builder(ReminderActivity.this).create();

                dialogView.findViewById(R.id.date_time_set).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);
                        TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.time_picker);

                        // DatePicker.getMonth is 0-based like Calendar months, so it passes
                        // straight through; getCurrentHour is 0-23. The calendar uses the default
                        // time zone with zero seconds.
                        Calendar calendar = new GregorianCalendar(datePicker.getYear(),
                                datePicker.getMonth(),
                                datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(),
                                timePicker.getCurrentMinute());

                        SimpleDateFormat format = new SimpleDateFormat("EEEE, MMMM d, yyyy, h:mm a", Locale.US);
                        // The picked time replaces the displayed text and the record's alarm but
                        // not the view's tag, so unchecking and rechecking the box returns to
                        // 9:00.
                        alarmDateTime.setText(format.format(calendar.getTime()));
                        if (finalHoldMailDbObject != null && finalHoldMailDbObject.calendarId != null) {
                            finalHoldMailDbObject.alarmDateTime = calendar.getTime();
                            // Save recomputes hasAlarm from the checkbox, so this value only lasts
                            // until then.
                            finalHoldMailDbObject.hasAlarm = true;
                        } else if (finalSapDbObject != null && finalSapDbObject.calendarId != null) {
                            finalSapDbObject.alarmDateTime = calendar.getTime();
                            finalSapDbObject.hasAlarm = true;
                        }
                        alertDialog.dismiss();
                    }
                });
                alertDialog.setView(dialogView);
                alertDialog.show();
            }
        });

        // Save acts only when a record was loaded and has a calendarId; otherwise the click does
        // nothing and the Activity stays open.
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * HOLD MAIL
                 */
                if (finalHoldMailDbObject != null && finalHoldMailDbObject.calendarId != null) {
                    if (alarmChk.isChecked()) {
                        finalHoldMailDbObject.hasAlarm = true;
                    } else {
                        finalHoldMailDbObject.hasAlarm = false;
                    }

                    // An eventId of 0 marks a record with no calendar event yet. The event is
                    // created once; later saves skip this block, so edits to the text or alarm
                    // time change neither the existing event nor the stored reminderText.
                    if (finalHoldMailDbObject.eventId == 0) {
                        // Narrows the calendar _ID returned by checkForNoCalendar to int.
                        finalHoldMailDbObject.calendarId = (int) finalCalID;
                        finalHoldMailDbObject.reminderText = alarmEditTxt.getText().toString();
                        ContentResolver cr = getContentResolver();
                        ContentValues values = new ContentValues();
                        values.put(CalendarContract.Events.DTSTART, nineAmDateTime.getTime());
                        // The event lasts one hour: 60 * 60 * 1000 = 3,600,000 ms after the start.
                        // It always starts at the 9:00 default, not at a picked alarm time.
                        values.put(CalendarContract.Events.DTEND, nineAmDateTime.getTime() + (60 * 60 * 1000));
                        values.put(CalendarContract.Events.TITLE, titleText.getText().toString());
                        values.put(CalendarContract.Events.DESCRIPTION, alarmEditTxt.getText().toString());
                        // The calendar provider requires a time zone on inserted events; the
                        // device default matches the zone nineAmDateTime was built in.
                        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                        values.put(CalendarContract.Events.CALENDAR_ID, finalHoldMailDbObject.calendarId);
                        values.put(CalendarContract.Events.HAS_ALARM, finalHoldMailDbObject.hasAlarm);
                        Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
                        // The returned row URI ends with the new event id, kept so the delete
                        // button can remove the event later.
                        finalHoldMailDbObject.eventId = Long.parseLong(uri.getLastPathSegment());
                    }

                    // The clock app gets weekday, hour and minute taken from alarmDateTime in the
                    // default zone; EXTRA_SKIP_UI asks it to set the alarm without opening its own
                    // screen.
                    if (finalHoldMailDbObject.hasAlarm) {

                        Intent i = new Intent(AlarmClock.ACTION_SET_ALARM);
                        i.putExtra(AlarmClock.EXTRA_MESSAGE, titleText.getText().toString());
                        // The clock app takes Calendar weekdays (Sunday = 1); getDay() counts from
                        // Sunday = 0.
                        i.putIntegerArrayListExtra(AlarmClock.EXTRA_DAYS, new ArrayList<>(Collections.singletonList(finalHoldMailDbObject.alarmDateTime.getDay() + 1)));
                        // getHours is 0-23, matching the 24-hour EXTRA_HOUR.
                        i.putExtra(AlarmClock.EXTRA_HOUR, finalHoldMailDbObject.alarmDateTime.getHours());
                        i.putExtra(AlarmClock.EXTRA_MINUTES, finalHoldMailDbObject.alarmDateTime.getMinutes());
                        i.putExtra(AlarmClock.EXTRA_SKIP_UI, true);
                        startActivity(i);
                    }

                    // The updated record goes back to the caller under
                    // REMINDER_EXTRA_RESPONSE_OBJECT, then is written to the database before the
                    // Activity closes.
                    Intent results = new Intent();
                    results.putExtra("REMINDER_EXTRA_RESPONSE_OBJECT", finalHoldMailDbObject);
                    setResult(Activity.RESULT_OK, results);

                    savedObjectDbHelper.addHoldMail(finalHoldMailDbObject, null);

                    finish();

                    /**
                     * SAP
                     */
                } else if (finalSapDbObject != null && finalSapDbObject.calendarId != null) {

                    // Same steps as the hold-mail branch above, applied to the pickup record.
                    if (alarmChk.isChecked()) {
                        finalSapDbObject.hasAlarm = true;
                    } else {
                        finalSapDbObject.hasAlarm = false;
                    }
                    // As above, a pickup record gets its calendar event and reminderText only on
                    // the first save.
                    if (finalSapDbObject.eventId == 0) {
                        finalSapDbObject.calendarId = (int) finalCalID;
                        finalSapDbObject.reminderText = alarmEditTxt.getText().toString();
                        ContentResolver cr = getContentResolver();
                        ContentValues values = new ContentValues();
                        values.put(CalendarContract.Events.DTSTART, nineAmDateTime.getTime());
                        values.put(CalendarContract.Events.DTEND, nineAmDateTime.getTime() + (60 * 60 * 1000));
                        values.put(CalendarContract.Events.TITLE, titleText.getText().toString());
                        values.put(CalendarContract.Events.DESCRIPTION, alarmEditTxt.getText().toString());
                        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                        values.put(CalendarContract.Events.CALENDAR_ID, finalSapDbObject.calendarId);
                        values.put(CalendarContract.Events.HAS_ALARM, finalSapDbObject.hasAlarm);
                        Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
                        finalSapDbObject.eventId = Long.parseLong(uri.getLastPathSegment());
                    }

                    if (finalSapDbObject.hasAlarm) {

                        Intent i = new Intent(AlarmClock.ACTION_SET_ALARM);
                        // The alarm label is a fixed prefix, then month/day, then the second
                        // space-separated word of reminderText. getMonth() is 0-based, hence the
                        // +1. Example: month index 2, day 4 and the default text with 3 packages
                        // give "3/4-3" after the prefix. A text without a second word adds
                        // nothing after the dash.
                        String[] words = finalSapDbObject.reminderText.split(" ");
                        i.putExtra(AlarmClock.EXTRA_MESSAGE, "USPS Pickup " + (finalSapDbObject.alarmDateTime.getMonth() + 1) + "/" + finalSapDbObject.alarmDateTime.getDate() + "-" + (words.length > 1 ? words[1] : ""));
                        // Calendar weekday numbering starts at Sunday = 1 while getDay() starts at
                        // Sunday = 0, hence the +1.
                        i.putIntegerArrayListExtra(AlarmClock.EXTRA_DAYS, new ArrayList<>(Collections.singletonList(finalSapDbObject.alarmDateTime.getDay() + 1)));
                        i.putExtra(AlarmClock.EXTRA_HOUR, finalSapDbObject.alarmDateTime.getHours());
                        i.putExtra(AlarmClock.EXTRA_MINUTES, finalSapDbObject.alarmDateTime.getMinutes());
                        i.putExtra(AlarmClock.EXTRA_SKIP_UI, true);
                        startActivity(i);
                    }
                    // Returns the pickup record to the caller before storing it with addSAP.
                    Intent results = new Intent();
                    results.putExtra("REMINDER_EXTRA_RESPONSE_OBJECT", finalSapDbObject);
                    setResult(Activity.RESULT_OK, results);

                    savedObjectDbHelper.addSAP(finalSapDbObject, null);
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar menu items
        switch (item.getItemId()) {
            // The home item is the up arrow enabled in setupActionBarFeatures; it behaves like
            // back, so nothing is saved.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Helpers
     */

    public void setupActionBarFeatures() {

        // Null when the theme supplies no action bar; then only the status bar styling below
        // applies.
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null  ) {
            // setDisplayOptions replaces all display flags with DISPLAY_SHOW_CUSTOM; the setters
            // after it then switch the title off and the up arrow on one by one.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar_view);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
        }



        // Setting a status bar color needs API 21 or later and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        // so the window paints that bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(ReminderActivity.this, R.color.actionbar_gray));
        }

        // On API 23 and later the light flag draws dark status bar icons over the gray bar;
        // setSystemUiVisibility replaces any other visibility flags on the decor view.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Returns the _ID of the first calendar the provider lists, or -1 after a toast and finish()
     * when READ_CALENDAR is not granted, the query gives a null cursor, there are no rows, or the
     * first id is 0. It never requests the permission, so without an earlier grant it always takes
     * the -1 path.
     */
    public long checkForNoCalendar() {
        // Run query
        Cursor cur = null;
        ContentResolver cr = getContentResolver();
        String[] calProjection = new String[] {
                CalendarContract.Calendars._ID,
                CalendarContract.Calendars.ACCOUNT_NAME,
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                CalendarContract.Calendars.OWNER_ACCOUNT
        };
        Uri uri = CalendarContract.Calendars.CONTENT_URI;
        // No selection and no sort order: every visible calendar, in the provider's default order,
        // so "first" is whatever row it returns first.
        String selection = null;
        String[] selectionArgs = null;

        // Submit the query and get a Cursor object back.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            cur = cr.query(uri, calProjection, selection, selectionArgs, null);
        }
        // Short-circuit order matters: moveToNext runs only on a non-null cursor and getLong only
        // once a row exists.
        if (cur == null || !cur.moveToNext() || cur.getLong(0) == 0) {
            //Let the user know they need a calendar on their device, then finish()
            Toast.makeText(getApplicationContext(), "Sorry, You need to create at least one calendar on your phone before using this feature.",Toast.LENGTH_LONG).show();
            if (cur != null) {
                cur.close();
            }
            finish();
            return -1;
        }
        else {
            // The cursor is closed on both paths before returning.
            long calID = cur.getLong(0);
            cur.close();
            return calID;
        }
    }

    /**
     * True only for a hold-mail or pickup record whose reminderText is non-null, even if empty;
     * PriceDbObject and any other type return false.
     */
    public boolean hasReminderData(DatabaseObject dbObject) {
        if (dbObject instanceof HoldMailDbObject) {
            if (((HoldMailDbObject) dbObject).reminderText != null) {
                return true;
            }
        } else if (dbObject instanceof SapDbObject) {
            if (((SapDbObject) dbObject).reminderText != null) {
                return true;
            }
        } else if (dbObject instanceof PriceDbObject) {
        }
        return false;
    }

    /**
     * Builds the default alarm time: 9:00 in the default zone on the date found in referenceDate.
     */
    public Date setUpNineAmDateTime (String referenceDate){
        Date nineAmDateTime = new Date();
        if (referenceDate != null) {
            // Keeps the text after the first comma, so a value shaped like "Weekday, MM/d/yyyy"
            // becomes "MM/d/yyyy"; with no comma indexOf gives -1, and -1 + 1 = 0 keeps the whole
            // string.
            referenceDate = referenceDate.substring(referenceDate.indexOf(",") + 1).trim();
            // The day field accepts one or two digits, and parse reads from the start, ignoring
            // any text after a valid date.
            SimpleDateFormat format = new SimpleDateFormat("MM/d/yyyy", Locale.US);
            try {
                nineAmDateTime = format.parse(referenceDate);
            } catch (ParseException e) {
                Log.d(TAG, "Parse exception while parsing reminder reference date");
                e.printStackTrace();
            }
            // Only hours and minutes are set: a parsed date already has zero seconds, but the
            // fallback keeps the current seconds and milliseconds.
            nineAmDateTime.setHours(9);
            nineAmDateTime.setMinutes(0);
        }
        // With a null referenceDate the current moment is returned unchanged, not 9:00.
        return nineAmDateTime;
    }

    /**
     * Prepares the screen for a hold-mail record that already has reminder text: enables delete,
     * shows any stored alarm, and fills title and message. onCreate calls it before the checkbox
     * listener exists.
     */
    public void setupExistingHoldmailReminder(final HoldMailDbObject finalHoldMailDbObject, String referenceAddress, Button deleteBtn, TextView alarmDateTime, TextView alarmTxt, TextView titleText, TextView alarmEditTxt, CheckBox alarmChk, final SavedObjectDbHelper savedObjectDbHelper){

        /**
        * Delete Button
        **/
        deleteBtn.setVisibility(View.VISIBLE);
        // After confirmation the calendar event with the record's eventId is deleted,
        // deleteReminderData is applied to the record, the record is stored again, and the
        // Activity finishes with RESULT_OK and an intent that carries no record.
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ReminderActivity.this, R.style.generalModal)
                        .setTitle(R.string.modal_delete_reminder_title)
                        .setMessage(R.string.modal_delete_reminder)

                        .setPositiveButton(R.string.modal_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Uri deleteUri = null;
                                deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, finalHoldMailDbObject.eventId);
                                ContentResolver cr = getContentResolver();
                                cr.delete(deleteUri, null, null);
                                finalHoldMailDbObject.deleteReminderData();
                                Intent results = new Intent();
                                setResult(Activity.RESULT_OK, results);
                                savedObjectDbHelper.addHoldMail(finalHoldMailDbObject, null);
                                finish();
                            }
                        })

                        .setNegativeButton(R.string.modal_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });

        /**
         * Hold the Date object of the existing reminder for quick access
         */
        Date existingAlarmDateTime = null;

        /** If has an alarm, set the CB accordingly,
         * prepare the existing alarm date time object,
         * and a hold for the existing event id
         */
        if (finalHoldMailDbObject.hasAlarm) {
            // The stored alarm time is shown as saved; because the checkbox listener is not
            // attached yet, checking the box here does not reset it to 9:00.
            existingAlarmDateTime = finalHoldMailDbObject.alarmDateTime;
            alarmChk.setChecked(true);
            alarmChk.setTag(finalHoldMailDbObject.eventId);
            alarmTxt.setVisibility(View.VISIBLE);
            alarmDateTime.setVisibility(View.VISIBLE);
            SimpleDateFormat format = new SimpleDateFormat("EEEE, MMMM d, yyyy, h:mm a", Locale.US);
            alarmDateTime.setText(format.format(existingAlarmDateTime));
        }

        // Same title and default text as onCreate, set again so this method fully defines the
        // screen.
        titleText.setText("Holdmail Reminder");

        String reminderText = "Your USPS Holdmail service for " + referenceAddress + " expires today.";
        // onCreate calls this only for non-null reminderText, so the default text appears only
        // when the stored text is empty.
        if(finalHoldMailDbObject.reminderText != null && !finalHoldMailDbObject.reminderText.equals("")) {
            alarmEditTxt.setText(finalHoldMailDbObject.reminderText);
        }else{
            alarmEditTxt.setText(reminderText);
        }
    }

    /**
     * Pickup counterpart of setupExistingHoldmailReminder, with the same delete flow, stored alarm
     * display and text fallback, storing through addSAP.
     */
    public void setupExistingSapReminder(final SapDbObject finalSapDbObject, String numPackages, Button deleteBtn, TextView alarmDateTime, TextView alarmTxt, TextView titleText, TextView alarmEditTxt, CheckBox alarmChk, final SavedObjectDbHelper savedObjectDbHelper){

        /**
         * Delete Button
         **/
        deleteBtn.setVisibility(View.VISIBLE);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ReminderActivity.this, R.style.generalModal)
                        .setTitle(R.string.modal_delete_reminder_title)
                        .setMessage(R.string.modal_delete_reminder)

                        .setPositiveButton(R.string.modal_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Uri deleteUri = null;
                                deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, finalSapDbObject.eventId);
                                ContentResolver cr = getContentResolver();
                                cr.delete(deleteUri, null, null);
                                finalSapDbObject.deleteReminderData();
                                Intent results = new Intent();
                                setResult(Activity.RESULT_OK, results);
                                savedObjectDbHelper.addSAP(finalSapDbObject, null);
                                finish();
                            }
                        })

                        .setNegativeButton(R.string.modal_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });

        /**
         * Hold the Date object of the existing reminder for quick access
         */
        Date existingAlarmDateTime = null;

        /** If has an alarm, set the CB accordingly,
         * prepare the existing alarm date time object,
         * and a hold for the existing event id
         */
        if (finalSapDbObject.hasAlarm) {
            // As for hold-mail, the stored pickup alarm time is shown without being reset to the
            // default.
            existingAlarmDateTime = finalSapDbObject.alarmDateTime;
            alarmChk.setChecked(true);
            alarmChk.setTag(finalSapDbObject.eventId);
            alarmTxt.setVisibility(View.VISIBLE);
            alarmDateTime.setVisibility(View.VISIBLE);
            SimpleDateFormat format = new SimpleDateFormat("EEEE, MMMM d, yyyy, h:mm a", Locale.US);
            alarmDateTime.setText(format.format(existingAlarmDateTime));
        }

        titleText.setText("Pickup Reminder");

        // Default pickup message built from the NUMPACKAGES extra; used only when the stored
        // reminderText is empty.
        String reminderText = "USPS: " + numPackages + " packages scheduled for pickup today.";
        if(finalSapDbObject.reminderText != null && !finalSapDbObject.reminderText.equals("")) {
            alarmEditTxt.setText(finalSapDbObject.reminderText);
        }else{
            alarmEditTxt.setText(reminderText);
        }
    }
}
