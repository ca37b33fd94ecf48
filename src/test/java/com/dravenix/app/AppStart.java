package com.dravenix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;


import com.dravenix.stubs.AppServer;
import com.dravenix.stubs.CalendarProviderStub;
import com.dravenix.stubs.ContactsProviderStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app on Robolectric as Android would. It starts the stand-ins of stubs/ (the
 * alert and version server, the contacts and calendar providers), launches the activity that the
 * manifest names as launcher, lets the splash end, prints each screen it reaches and, on the terms
 * screen, taps the button as a user would. Not a test: mvn runs it only when asked (README).
 * Properties: start.alert (the alert markup the server gives), start.version (the store version).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppServer server = new AppServer();
		server.setAlertMarkup(System.getProperty("start.alert", ""));
		server.setAndroidVersion(System.getProperty("start.version", "1"));
		Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
		ContentValues calendar = new ContentValues();
		calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, "user@example.com");
		calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Personal");
		Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarContract.AUTHORITY)
				.insert(CalendarContract.Calendars.CONTENT_URI, calendar);
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		for (int screen = 0; intent != null && screen < 3; screen++) {
			Activity activity = launch(intent);
			intent = waitForNextActivity(app, activity);
		}
		server.stop();
	}

	private static Activity launch(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		for (int tries = 0; tries < 20; tries++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("\n=== " + type.getSimpleName() + ": " + activity.getTitle());
		print(activity.getWindow().getDecorView(), "");
		return activity;
	}

	/** Waits for the screen to open the next one; a screen with one button gets it tapped. */
	private static Intent waitForNextActivity(Application app, Activity activity) throws Exception {
		Button[] buttons = new Button[2];
		int count = collectButtons(activity.getWindow().getDecorView(), buttons, 0);
		if (count == 1) {
			System.out.println("--- tap: " + buttons[0].getText());
			buttons[0].performClick();
		}
		for (int tries = 0; tries < 50; tries++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(100);
		}
		return null;
	}

	private static int collectButtons(View view, Button[] buttons, int count) {
		if (view.getVisibility() != View.VISIBLE) {
			return count;
		}
		if (view instanceof Button && count < buttons.length) {
			buttons[count++] = (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				count = collectButtons(((ViewGroup) view).getChildAt(i), buttons, count);
			}
		}
		return count;
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof Button) {
			System.out.println(indent + "[" + ((Button) view).getText() + "]");
		} else if (view instanceof TextView && ((TextView) view).length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ImageButton) {
			System.out.println(indent + "[" + view.getContentDescription() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
