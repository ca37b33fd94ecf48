package com.dravenix.app.mobile.contacts;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.dravenix.app.mobile.webhooks.resultObjects.ContactsPickResult;
import com.dravenix.app.mobile.webhooks.resultObjects.ContactsPickResult.ResultType;

/**
 * Started for result by a web page's interface with CONTACT_EXTRA_REQUEST_TYPE 100 (email),
 * 200 (phone) or 300 (address). The user picks a device contact in the system contact picker,
 * then one of its values of that kind in RetrieveContactDataActivity; the value is returned as a
 * ContactsPickResult in CONTACT_EXTRA_RESPONSE_OBJECT. A back press returns no result.
 */
public class ContactInformationRetrievalActivity extends Activity {
	private static final int PICK_CONTACT = 1;
	private static final int RETRIEVE_CONTACT_DATA = 2;

	private int requestType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestType = getIntent().getIntExtra("CONTACT_EXTRA_REQUEST_TYPE", 0);

		if (savedInstanceState == null) {
			startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), PICK_CONTACT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK || data == null) {
			finish();
		} else if (requestCode == PICK_CONTACT) {
			retrieveContactData(data.getData());
		} else if (data.getIntExtra("backPressedFromContactForm", 0) == 1) {
			finish();
		} else {
			Intent results = new Intent();
			results.putExtra("CONTACT_EXTRA_RESPONSE_OBJECT", createPickResult(data));
			setResult(RESULT_OK, results);
			finish();
		}
	}

	//Lists the values of the requested kind of the picked contact
	private void retrieveContactData(Uri contactUri) {
		Cursor cursor = getContentResolver().query(contactUri,
				new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME },
				null, null, null);

		if (cursor.moveToFirst()) {
			Intent intent = new Intent(this, RetrieveContactDataActivity.class);
			if (requestType == 100) {
				intent.putExtra("contactList", "emailAddress");
			} else if (requestType == 200) {
				intent.putExtra("contactList", "phoneNumber");
			} else {
				intent.putExtra("contactList", "address");
			}
			intent.putExtra("contactId", cursor.getString(0));
			intent.putExtra("contactName", cursor.getString(1));
			startActivityForResult(intent, RETRIEVE_CONTACT_DATA);
		} else {
			finish();
		}
		cursor.close();
	}

	private ContactsPickResult createPickResult(Intent data) {
		if (requestType == 100) {
			return new ContactsPickResult(ResultType.CONTACT_EXTRA_DATA_EMAIL, data.getStringExtra("emailAddress"), null, null);
		} else if (requestType == 200) {
			return new ContactsPickResult(ResultType.CONTACT_EXTRA_DATA_PHONE, null, data.getStringExtra("phoneNumber"), null);
		}
		ContactAddress address = new ContactAddress(data.getStringExtra("fullName"), data.getStringExtra("company"),
				data.getStringExtra("address"), data.getStringExtra("aptOrSuite"), data.getStringExtra("city"),
				data.getStringExtra("state"), data.getStringExtra("zip"));
		return new ContactsPickResult(ResultType.CONTACT_EXTRA_DATA_ADDRESS, null, null, address);
	}
}
