/*
 * Robolectric tests of calendar reminders started from a web page. A showModal bridge call with
 * REMINDER makes the page request calendar permissions and then start ReminderActivity for result
 * with code 20. The test builds ReminderActivity from that intent, saves or deletes the reminder,
 * hands the result back to the page with receiveResult and reads the JavaScript callback through
 * answer(). Events live in CalendarProviderStub, which setUp registers and the test queries
 * through the same resolver. WebPages supplies the page, its bridge and the page's last answer.
 */
package com.dravenix.app.mobile;

import static com.dravenix.app.mobile.WebPages.answer;
import static com.dravenix.app.mobile.WebPages.bridge;
import static com.dravenix.app.mobile.WebPages.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dravenix.app.R;
import com.dravenix.app.mobile.webhooks.WebHoldMailInterface;
import com.dravenix.app.mobile.webhooks.WebSAPInterface;
import com.dravenix.stubs.CalendarProviderStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class ReminderActivityTest {
    /**
     * Hold-mail page address. Opened with WebMailInterface, it yields a WebHoldMailInterface
     * bridge.
     */
    private static final String HOLD_MAIL = "https://holdmail.dravenix.com/holdmail/";
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // The stub backs CalendarContract for the activity and the test alike, so events that
        // ReminderActivity saves are visible to the resolver's queries.
        Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarContract.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Inserts one calendar row with an owner. Its id, parsed from the returned URI, is the value
     * the saved event's CALENDAR_ID must match.
     */
    private long addCalendar() {
        ContentValues values = new ContentValues();
        values.put(Calendars.ACCOUNT_NAME, "me@example.com");
        values.put(Calendars.CALENDAR_DISPLAY_NAME, "Me");
        values.put(Calendars.OWNER_ACCOUNT, "me@example.com");
        return ContentUris.parseId(resolver.insert(Calendars.CONTENT_URI, values));
    }

    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The screen the page started last, past the permission requests. */
    private static ShadowActivity.IntentForResult started(WebviewActivity page) {
        // Permission requests appear as started-for-result intents with the REQUEST_PERMISSIONS
        // action, so they are skipped. The screen left over must use request code 20.
        ShadowActivity.IntentForResult next = shadowOf(page).getNextStartedActivityForResult();
        while ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.intent.getAction())) {
            next = shadowOf(page).getNextStartedActivityForResult();
        }
        assertEquals(20, next.requestCode);
        return next;
    }

    /** Saves with the alarm checked, hands the result to the page and returns the alarm set. */
    private static Intent saveWithAlarm(WebviewActivity page, ShadowActivity.IntentForResult start, ReminderActivity reminder) {
        ((CheckBox) reminder.findViewById(R.id.reminder_display_alarm_chk)).setChecked(true);
        // Saving with the alarm box checked must finish the reminder. Its result code and intent
        // then go back to the page as if the screen had closed, and the activity the reminder
        // started is the alarm.
        reminder.findViewById(R.id.reminder_display_save_btn).performClick();
        assertTrue(reminder.isFinishing());
        shadowOf(page).receiveResult(start.intent, shadowOf(reminder).getResultCode(), shadowOf(reminder).getResultIntent());
        return shadowOf(reminder).getNextStartedActivity();
    }

    private static String text(ReminderActivity reminder, int id) {
        return ((TextView) reminder.findViewById(id)).getText().toString();
    }

    @Test
    public void holdMailReminderAsksForTheCalendarThenAddsAndDeletesItsEvent() {
        long calendarId = addCalendar();
        WebviewActivity page = open(HOLD_MAIL, "WebMailInterface", null);
        WebHoldMailInterface holdMail = bridge();
        // The hold mail is added first so that the later list call has an entry that can carry the
        // reminder date.
        holdMail.addHoldMail("{\"confirmationNumber\":\"HM1\",\"nickname\":\"Home\"}", "added", "f");

        // The first REMINDER asks for READ_CALENDAR (108), and only after that is granted does it
        // ask for WRITE_CALENDAR (109).
        holdMail.showModal("REMINDER", "1 Main St", "HM1", "Monday, 03/4/2030", "reminded", "f");
        assertEquals(108, shadowOf(page).getLastRequestedPermission().requestCode);
        grant(Manifest.permission.READ_CALENDAR);
        page.onRequestPermissionsResult(108, new String[] {Manifest.permission.READ_CALENDAR}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(109, shadowOf(page).getLastRequestedPermission().requestCode);
        grant(Manifest.permission.WRITE_CALENDAR);
        page.onRequestPermissionsResult(109, new String[] {Manifest.permission.WRITE_CALENDAR}, new int[] {PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult start = started(page);
        // The reminder screen's title and default text are built from the place passed to
        // showModal.
        ReminderActivity reminder = Robolectric.buildActivity(ReminderActivity.class, start.intent).setup().get();
        assertEquals("Holdmail Reminder", text(reminder, R.id.action_bar_text));
        assertEquals("Your USPS Holdmail service for 1 Main St expires today.", text(reminder, R.id.reminder_display_editText));
        Intent alarm = saveWithAlarm(page, start, reminder);

        // The event must start at 9:00 local time on the given day and end an hour later (3600000
        // ms), in the calendar created above.
        long nineAm = new GregorianCalendar(2030, Calendar.MARCH, 4, 9, 0).getTimeInMillis();
        Cursor event = resolver.query(Events.CONTENT_URI, null, null, null, null);
        assertEquals(1, event.getCount());
        assertTrue(event.moveToFirst());
        assertEquals(nineAm, event.getLong(event.getColumnIndex(Events.DTSTART)));
        assertEquals(nineAm + 3600000, event.getLong(event.getColumnIndex(Events.DTEND)));
        assertEquals(calendarId, event.getLong(event.getColumnIndex(Events.CALENDAR_ID)));
        assertEquals(AlarmClock.ACTION_SET_ALARM, alarm.getAction());
        assertEquals("Holdmail Reminder", alarm.getStringExtra(AlarmClock.EXTRA_MESSAGE));
        // The alarm rings at hour 9 and repeats on the weekday of the given date.
        assertEquals(9, alarm.getIntExtra(AlarmClock.EXTRA_HOUR, -1));
        assertEquals(Arrays.asList(Calendar.MONDAY), alarm.getIntegerArrayListExtra(AlarmClock.EXTRA_DAYS));
        // The page callback gets the date in a short form. The hold-mail list then shows the same
        // reminder with the full month name and commas.
        assertEquals("javascript:reminded('{\"reminderInfo\": {\"date\":\"Monday Mar 4, 2030 9:00 AM\"}}')", answer(page));
        holdMail.getHoldMails(null, "listed", "f");
        assertTrue(answer(page).contains("\"reminderInfo\": {\"date\":\"Monday, March 4, 2030, 9:00 AM\"}"));

        // A second REMINDER for the same reference opens the screen without new requests, since
        // both permissions are now held. Deleting and confirming removes the event.
        holdMail.showModal("REMINDER", "1 Main St", "HM1", "Monday, 03/4/2030", "reminded", "f");
        start = started(page);
        reminder = Robolectric.buildActivity(ReminderActivity.class, start.intent).setup().get();
        reminder.findViewById(R.id.reminder_display_delete_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so that the deletion is done before the events are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, resolver.query(Events.CONTENT_URI, null, null, null, null).getCount());
        shadowOf(page).receiveResult(start.intent, shadowOf(reminder).getResultCode(), shadowOf(reminder).getResultIntent());
        // The page learns of the deletion, and the list afterwards shows an empty reminder date.
        assertEquals("javascript:reminded('{\"reminderInfo\": {\"deleteReminder\":\"TRUE\"}}')", answer(page));
        holdMail.getHoldMails(null, "listed", "f");
        assertTrue(answer(page).contains("\"reminderInfo\": {\"date\":\"\"}"));
    }

    @Test
    public void pickupReminderNamesTheAlarmAfterTheDayAndPackages() {
        addCalendar();
        // Both calendar permissions are granted up front, so started() finds the reminder screen
        // at once.
        grant(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        WebviewActivity page = open("https://tools.dravenix.com/schedule-pickup.htm", "WebSAPInterface", null);
        WebSAPInterface pickups = bridge();
        pickups.addPickup("{\"confirmationNumber\":\"WTC1\",\"nickname\":\"Office\"}", "added", "f");

        pickups.showModal("REMINDER", "WTC1", "Friday, 03/8/2030", "3", "reminded", "f");
        ShadowActivity.IntentForResult start = started(page);
        ReminderActivity reminder = Robolectric.buildActivity(ReminderActivity.class, start.intent).setup().get();
        // The default text states the package count passed to showModal.
        assertEquals("USPS: 3 packages scheduled for pickup today.", text(reminder, R.id.reminder_display_editText));
        Intent alarm = saveWithAlarm(page, start, reminder);
        // The alarm name is month/day taken from the date, a dash, then a part taken from the
        // reminder text. With the default text that part is the count 3.
        assertEquals("USPS Pickup 3/8-3", alarm.getStringExtra(AlarmClock.EXTRA_MESSAGE));
        assertEquals(Arrays.asList(Calendar.FRIDAY), alarm.getIntegerArrayListExtra(AlarmClock.EXTRA_DAYS));
        assertEquals("javascript:reminded('{\"reminderInfo\": {\"date\":\"Friday Mar 8, 2030 9:00 AM\"}}')", answer(page));

        // a text of one word
        pickups.addPickup("{\"confirmationNumber\":\"WTC2\",\"nickname\":\"Shop\"}", "added", "f");
        pickups.showModal("REMINDER", "WTC2", "Friday, 03/8/2030", "3", "reminded", "f");
        start = started(page);
        reminder = Robolectric.buildActivity(ReminderActivity.class, start.intent).setup().get();
        ((TextView) reminder.findViewById(R.id.reminder_display_editText)).setText("Pickup");
        // With a one-word text, nothing follows the dash.
        assertEquals("USPS Pickup 3/8-", saveWithAlarm(page, start, reminder).getStringExtra(AlarmClock.EXTRA_MESSAGE));
    }

    @Test
    public void withoutACalendarItSaysSoAndCloses() {
        // No calendar was added, so with read access granted the screen finds none, says so in a
        // toast and finishes at once.
        grant(Manifest.permission.READ_CALENDAR);
        // Built by hand with the hold-mail type and a reference, in place of an intent started
        // from a page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReminderActivity.class)
                .putExtra("REMINDER_TYPE", "REMINDER_TYPE_HM").putExtra("REFERENCE_ID", "HM9");
        ReminderActivity reminder = Robolectric.buildActivity(ReminderActivity.class, intent).setup().get();
        assertEquals("Sorry, You need to create at least one calendar on your phone before using this feature.", ShadowToast.getTextOfLatestToast());
        assertTrue(reminder.isFinishing());
    }
}
