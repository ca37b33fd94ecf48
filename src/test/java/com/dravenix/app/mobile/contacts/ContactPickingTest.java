/*
 * Runs the whole chain a page's contacts request goes through: the bridge's addFromContacts, a
 * permission request when needed, ContactInformationRetrievalActivity starting the system picker,
 * RetrieveContactDataActivity listing one kind of data for the chosen contact, and the answer sent
 * back to the page as a JavaScript callback. Contacts are rows inserted through the resolver into
 * ContactsProviderStub, registered under the contacts authority so the activities read them. pick
 * hands each result up by hand, in the reverse order the activities were started, and decodes the
 * page's final script with WebPages.answer.
 */
package com.dravenix.app.mobile.contacts;

import static com.dravenix.app.mobile.WebPages.answer;
import static com.dravenix.app.mobile.WebPages.bridge;
import static com.dravenix.app.mobile.WebPages.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dravenix.app.R;
import com.dravenix.app.mobile.WebviewActivity;
import com.dravenix.app.mobile.webhooks.WebInterfaceBase;
import com.dravenix.stubs.ContactsProviderStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class ContactPickingTest {
    private static final String TRACK = "https://tools.dravenix.com/track.htm";
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // The provider is registered before any activity is built, and the resolver comes from the
        // same application the activities use.
        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** A device contact with one data row: its mimetype, then column, value pairs. */
    private long contact(String name, String mimetype, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        values.put(Contacts.DISPLAY_NAME, name);
        // parseId reads the new row's id from the returned URI; data rows link to it, and the
        // picker hands it back.
        long id = ContentUris.parseId(resolver.insert(Contacts.CONTENT_URI, values));
        data(id, mimetype, columnsAndValues);
        return id;
    }

    private void data(long contactId, String mimetype, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        values.put(Data.CONTACT_ID, contactId);
        values.put(Data.MIMETYPE, mimetype);
        // Arguments are read in column, value pairs; an odd count throws on the last column.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        resolver.insert(Data.CONTENT_URI, values);
    }

    private static void grantContacts() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /** The picker answers with the contact, onList clicks a row or goes back; returns what the page gets. */
    private static String pick(WebviewActivity page, long contactId, Consumer<RetrieveContactDataActivity> onList) {
        ShadowActivity.IntentForResult start = shadowOf(page).getNextStartedActivityForResult();
        // Request code 10 is the one the page uses to start the contacts flow.
        assertEquals(10, start.requestCode);
        ContactInformationRetrievalActivity picking =
                Robolectric.buildActivity(ContactInformationRetrievalActivity.class, start.intent).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(picking).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(Contacts.CONTENT_URI, picker.intent.getData());
        // Plays the system picker, returning the chosen contact's content URI.
        shadowOf(picking).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId)));

        ShadowActivity.IntentForResult list = shadowOf(picking).getNextStartedActivityForResult();
        RetrieveContactDataActivity contactData = Robolectric.buildActivity(RetrieveContactDataActivity.class, list.intent).setup().get();
        // onList must finish the list activity, by clicking a row or going back, or the next
        // assertion fails.
        onList.accept(contactData);
        assertTrue(contactData.isFinishing());
        // Results go up one level at a time: list to retrieval activity, then retrieval activity
        // to page.
        shadowOf(picking).receiveResult(list.intent, shadowOf(contactData).getResultCode(), shadowOf(contactData).getResultIntent());
        assertTrue(picking.isFinishing());
        shadowOf(page).receiveResult(start.intent, shadowOf(picking).getResultCode(), shadowOf(picking).getResultIntent());
        // answer decodes the base64 argument; a URL with no "('" comes back unchanged, which is
        // how a request with no answer shows up.
        return answer(page);
    }

    private static void clickFirstRow(RetrieveContactDataActivity contactData) {
        // A click at position 0 with no view chooses the first row.
        contactData.getListView().performItemClick(null, 0, 0);
    }

    @Test
    public void holdMailPageAsksForContactsThenGetsTheAddressWithItsCompany() {
        long id = contact("Mary Ann Lee", StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.STREET, "1 Main St",
                StructuredPostal.CITY, "Springfield", StructuredPostal.REGION, "IL", StructuredPostal.POSTCODE, "62701",
                StructuredPostal.TYPE, "1");
        data(id, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY, "Acme");
        WebviewActivity page = open("https://holdmail.dravenix.com/holdmail/", "WebMailInterface", null);
        WebInterfaceBase holdMail = bridge();

        // Without the permission the page asks with request code 101, which Robolectric records as
        // a REQUEST_PERMISSIONS activity.
        holdMail.addFromContacts("addAddressFromContacts", "filled", "failed");
        assertEquals(101, shadowOf(page).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(page).getNextStartedActivityForResult().intent.getAction());
        grantContacts();
        // The grant is delivered by hand, which resumes the contacts flow.
        page.onRequestPermissionsResult(101, new String[] {Manifest.permission.READ_CONTACTS}, new int[] {PackageManager.PERMISSION_GRANTED});

        String answer = pick(page, id, contactData -> {
            assertEquals("Mary Ann Lee", ((TextView) contactData.findViewById(R.id.contactPageTitle)).getText().toString());
            assertEquals("Acme", ((TextView) contactData.findViewById(R.id.contactCompanyName)).getText().toString());
            clickFirstRow(contactData);
        });
        // The last word of the name becomes lastName and the rest firstName: "Mary Ann Lee" gives
        // "Mary Ann" and "Lee"; the company comes from the Organization row and a missing suite is
        // "".
        assertEquals("javascript:filled('{\"addressData\": {\"suiteOrApt\":\"\",\"city\":\"Springfield\",\"state\":\"IL\","
                + "\"company\":\"Acme\",\"lastName\":\"Lee\",\"firstName\":\"Mary Ann\",\"zip\":\"62701\",\"streetAddress\":\"1 Main St\"}}')", answer);
    }

    @Test
    public void trackPageGetsThePhoneAsDigitsAndPickupPageTheEmail() {
        grantContacts();
        long bo = contact("Bo", Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "+1 (555) 123-4567", Phone.TYPE, "2");
        data(bo, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, "bo@example.com", Email.TYPE, "1");

        WebviewActivity track = open(TRACK, "WebTrackInterface", null);
        WebInterfaceBase trackBridge = bridge();
        trackBridge.addFromContacts("addPhoneFromContacts", "phone", "failed");
        // The phone number is cut down to its digits: "+1 (555) 123-4567" becomes "15551234567".
        assertEquals("javascript:phone('{\"addressData\": {\"phoneNumber\":\"15551234567\"}}')",
                pick(track, bo, ContactPickingTest::clickFirstRow));

        // The same contact picked from the pickup page gives its email instead.
        WebviewActivity pickup = open("https://tools.dravenix.com/schedule-pickup.htm", "WebSAPInterface", null);
        WebInterfaceBase pickupBridge = bridge();
        pickupBridge.addFromContacts("addEmailFromContacts", "email", "failed");
        assertEquals("javascript:email('{\"addressData\": {\"emailAddress\":\"bo@example.com\"}}')",
                pick(pickup, bo, ContactPickingTest::clickFirstRow));
    }

    @Test
    public void aContactWithNothingOfThatKindSaysSoAndBackSendsNothing() {
        grantContacts();
        long id = contact("Cy", Email.CONTENT_ITEM_TYPE, Email.ADDRESS, "cy@example.com", Email.TYPE, "1");
        WebviewActivity page = open(TRACK, "WebTrackInterface", null);
        WebInterfaceBase track = bridge();
        // The contact has only an email, so a phone request finds nothing to list.
        track.addFromContacts("addPhoneFromContacts", "phone", "failed");

        String answer = pick(page, id, contactData -> {
            assertEquals(View.VISIBLE, contactData.findViewById(R.id.contactListNothingToListTitle).getVisibility());
            assertEquals(View.GONE, contactData.getListView().getVisibility());
            contactData.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        });
        // Back sends no callback, so the page still shows TRACK.
        assertEquals(TRACK, answer);
    }

    @Test
    public void contactTypesAreLabelledPerKind() {
        // The activity is built but not set up.
        RetrieveContactDataActivity labels = Robolectric.buildActivity(RetrieveContactDataActivity.class).get();
        // Labels depend on the kind and the type code: address 2 is "Work:", type 0 has no label,
        // email 4 and phone 2 are "Mobile:", phone 7 is "Other:", and a kind spelt "Address" gets
        // no label.
        assertEquals("Work:", labels.determineContactType("address", 2));
        assertEquals("", labels.determineContactType("address", 0));
        assertEquals("Mobile:", labels.determineContactType("emailAddress", 4));
        assertEquals("Mobile:", labels.determineContactType("phoneNumber", 2));
        assertEquals("Other:", labels.determineContactType("phoneNumber", 7));
        assertEquals("", labels.determineContactType("Address", 1));
    }
}
