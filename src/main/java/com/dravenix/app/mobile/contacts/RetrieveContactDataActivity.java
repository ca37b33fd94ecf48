package com.dravenix.app.mobile.contacts;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravenix.app.R;

import java.util.ArrayList;

/**
 * This class is used to pull up the contact addresses, phone numbers, and email addresses of the native contact list on the mobile device
 * It is used when the user is on a Contact Form screen
 * 	Click on the Contact Form icon to bring up the list of contact addresses, phone numbers, or email addresses
 */

public class RetrieveContactDataActivity extends ListActivity {
	public LinearLayout listLayout;
	private ListView lv = null;

	private OrderAdapter m_adapter;
	TextView nothingAvailable    = null;
	TextView multipleAvailable   = null;
	TextView contactPageTitle    = null;
	TextView contactCompany      = null;
	long     pickupId;
	private long selectedId = 0;
	private String contactList = "";
	private String contactName = "";
	
	@Override
	//Overwrite method used to retrieve the back press event 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//Check for back press event
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
		    Log.d("here?","Got here!!");

			//Create new intent
			Intent intent = new Intent();
			
			//Add extras to be passed back to contact form
			intent.putExtra("backPressedFromContactForm", 1);
			// viewId is always sent as "", both here and on a pick.
			intent.putExtra("viewId", "");
			// Back is reported as RESULT_OK, not RESULT_CANCELED. The backPressedFromContactForm
			// flag and the list type in contactAction are how the contact form tells a back press
			// apart from a pick; returning true below stops the default back handling from
			// replacing this result.
			intent.putExtra("contactAction", contactList);
			
			//Set response indication
			setResult(RESULT_OK, intent);
			
			//Finish activity
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		//Set screen based on activity
		setContentView(R.layout.activity_retrieve_contact_data);
	
		//Set status bar color
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// setStatusBarColor only takes effect when the window draws its own system bar
		// backgrounds, so the flag above must be added first; both calls need API 21 or later.
		this.getWindow().setStatusBarColor(this.getResources().getColor(R.color.notification_bar));
		
		//Get and store contactListItem information from intent
		contactList = this.getIntent().getStringExtra("contactList");
		// The title is the contact name passed in by the caller, and it may be null.
		contactName = this.getIntent().getStringExtra("contactName");
		
		//Set Page Title
		contactPageTitle = (TextView) findViewById(R.id.contactPageTitle);
		contactPageTitle.setText(contactName);
		
		
		//Set Company name that is associated with contact name (if there is one)
		contactCompany   = (TextView) findViewById(R.id.contactCompanyName);
		contactCompany.setText("");
		// The company header starts hidden. Only the address path can show it, and only for a
		// non-empty company.
		contactCompany.setVisibility(View.GONE);
		
		//Initialize TextView for cases where there is nothing to list
		nothingAvailable = (TextView) findViewById(R.id.contactListNothingToListTitle);
		
		//Initialize list view
		lv = getListView();
		
		//Register listener for when user long-clicks on the list view rows
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) { 
				// Returning false leaves the long press unconsumed, so the list falls through to
				// the context menu registered for it at the end of onCreate.
				return onLongListItemClick(view, position, id);
			}		
		});

		//Set list and title of list view based on the type of item we are retrieving from the native contact list (vales are: address, phoneNumber, emailAddress)
		if(contactList.equalsIgnoreCase("address")){
			// multipleAvailable must be assigned before the fill method runs, because each fill
			// method toggles its visibility. If contactList matches none of the three values, no
			// fill method runs and m_adapter stays null, which onResume then dereferences.
			this.multipleAvailable   = (TextView) findViewById(R.id.contactAddressesListTitle);
			
			//Fill Contact Info with contact addresses
			fillContactInfo();
		}else if(contactList.equalsIgnoreCase("phoneNumber")){
			this.multipleAvailable   = (TextView) findViewById(R.id.contactPhoneNumberListTitle);
			
			//Fill Contact Info with contact phone numbers
			fillPhoneNumbers();
		}else if(contactList.equalsIgnoreCase("emailAddress")){
			this.multipleAvailable   = (TextView) findViewById(R.id.contactEmailAddressListTitle);
			
			//Fill Contact Info with contact email addresses
			fillEmailAddresses();
		}
        // Make it so that long-pressing a listview item presents the context menu:
        registerForContextMenu(lv);
   }
	
	
	/**
	 * 
	 * This method refreshes the list view each time the page is visited
	 * 
	 * 
	 */
	@Override
	public void onResume() { 
    	// onCreate always runs before onResume, so m_adapter is already set whenever contactList
    	// matched one of the three list types.
    	super.onResume();
    	
    	//Notify the adapter and, in turn, the list view that the data has changed.
    	m_adapter.notifyDataSetChanged();		
	}	

	/********************************************************************************************************
	 * Method used to fill contact addresses from native contacts to screen
	 */
	private void fillContactInfo(){
		//Get and store contactId from intent
		String contactId = this.getIntent().getStringExtra("contactId");
		
		//Get and store contactName from intent
		String contactName = this.getIntent().getStringExtra("contactName");
		
		//Output in Log that is shows contact id
		Log.d("Address: Contact ID", contactId);
		
		//Query for contacts
		getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null).close();
		
		//Define filters
		String selection = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE +" = ?";
		
		//Define arguments
		String[] selectionArgs = { 
				contactId,
				ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
		};
		
		//Get cursor through query
		Cursor organizationCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, 
				null, selection, selectionArgs, null);
		
		String contactCompanyName = "";
		// Only the first organization row is used. If the contact has no organization row, the
		// company stays "" and the header stays hidden.
		if(organizationCursor.moveToFirst()) {
			//Capture and store company name associated to this contact name (if there is one)
			contactCompanyName = organizationCursor.getString(organizationCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
			
			//Only if the company information is available, make is visible on the UI
			if(contactCompanyName != null && !contactCompanyName.equals("")){
				contactCompany.setText(contactCompanyName);
				contactCompany.setVisibility(View.VISIBLE);
			}
		}
		// The cursor is closed before the address query opens the next one.
		organizationCursor.close();
		
		
		//Cursor to get contact address
		Cursor cursor = getContentResolver().query(
				StructuredPostal.CONTENT_URI ,
				null,
				StructuredPostal.CONTACT_ID + " = ?",
				new String[] { contactId },
				null);
		
		//Initialize list of addresses
        ArrayList<HoldMailContactObject> addresses = new ArrayList<HoldMailContactObject>();
		//Check if there is a contact address
		if (cursor.getCount() < 1){
			lv.setVisibility(View.GONE);
			multipleAvailable.setVisibility(View.GONE);
			nothingAvailable.setVisibility(View.VISIBLE);
		}else{
			lv.setVisibility(View.VISIBLE);
			multipleAvailable.setVisibility(View.VISIBLE);
			nothingAvailable.setVisibility(View.GONE);	
			//Based on order of data on "list of items (columns) meta data" define when contact information is retrieved:
			//address is in data 4, city is in data 7, state is in data 8, zip is in data 9, and type is in data 2
			// If data is found with the proper columns
			while (cursor.moveToNext()) {
				HoldMailContactObject mailObject = new HoldMailContactObject();
				
				//Set full name of recipient
				mailObject.setfullName(contactName);
				
				//Set recipient address
		     	mailObject.setAddress(cursor.getString(cursor.getColumnIndex(StructuredPostal.STREET)));
		     	//Set recipient company
		     	if(contactCompanyName != null && !contactCompanyName.equals("")){
		     		// The same company is copied onto every address of the contact.
		     		mailObject.setCompany(contactCompanyName);
		     	}
		     	//Set recipient city
		     	mailObject.setCity(cursor.getString(cursor.getColumnIndex(StructuredPostal.CITY)));
		     	//Set recipient state
		     	mailObject.setState(cursor.getString(cursor.getColumnIndex(StructuredPostal.REGION)));
		     	//Set recipient zip
		     	mailObject.setZip(cursor.getString(cursor.getColumnIndex(StructuredPostal.POSTCODE)));
		     	//Set recipient type
		     	mailObject.setType(cursor.getInt(cursor.getColumnIndex(StructuredPostal.TYPE)));
		     		
		     	//Add each item to the list of addresses
		    	addresses.add(mailObject);
			}
		}
		//Close cr.query cursor connection
		cursor.close();
		
		//Initialize and store new order adapter data list result
		m_adapter = new OrderAdapter(RetrieveContactDataActivity.this, R.layout.hold_mail_hold_mail_list_object, addresses);
		
		//Set the list view
		this.setListAdapter(m_adapter);
	}
	
	/********************************************************************************************************
	 * Method used to fill contact phone numbers from native contacts to screen
	 */
	private void fillPhoneNumbers(){
		//Get and store contactId from intent
		String contactId = this.getIntent().getStringExtra("contactId");
		
		//Output in Log that is shows contact id
		Log.d("PhoneNum: Contact ID: ", contactId);
		
		//Cursor to get contact phone numbers
		Cursor cursor = getContentResolver().query(
				CommonDataKinds.Phone.CONTENT_URI,
				null,
				CommonDataKinds.Phone.CONTACT_ID + " = ?",
				new String[] { contactId },
				null);
		
		//Initialize list of phone numbers
        ArrayList<HoldMailContactObject> phoneNumbers = new ArrayList<HoldMailContactObject>();
        
		//Check if there is a contact phone number
		if (cursor.getCount() < 1){
			lv.setVisibility(View.GONE);
			multipleAvailable.setVisibility(View.GONE);
			nothingAvailable.setVisibility(View.VISIBLE);
		}else{
			lv.setVisibility(View.VISIBLE);
			multipleAvailable.setVisibility(View.VISIBLE);
			nothingAvailable.setVisibility(View.GONE);	
			//Based on order of data on "list of items (columns) meta data" define when contact information is retrieved:
			//phone number is in data 1, and type is in data 2
			// If data is found with the proper columns
			while (cursor.moveToNext()) {
				HoldMailContactObject mailObject = new HoldMailContactObject();
				
				//Set recipient phone number
				mailObject.setPhoneNumber(cursor.getString(cursor.getColumnIndex(CommonDataKinds.Phone.NUMBER)));
		     	//Set recipient type
		     	mailObject.setType(cursor.getInt(cursor.getColumnIndex(CommonDataKinds.Phone.TYPE)));
		     	
		     	//Add each item to the list of phone numbers
		    	phoneNumbers.add(mailObject);
			}
		}
		//Close cr.query cursor connection
		cursor.close();
		
		//Initialize and store new order adapter data list result
		m_adapter = new OrderAdapter(RetrieveContactDataActivity.this, R.layout.hold_mail_hold_mail_list_object, phoneNumbers);
		
		//Set the list view
		this.setListAdapter(m_adapter);
	}
	
	/********************************************************************************************************
	 * Method used to fill contact email addresses from native contacts to screen
	 */
	private void fillEmailAddresses(){
		//Get and store contactId from intent
		String contactId = this.getIntent().getStringExtra("contactId");
		
		//Output in Log that is shows contact id
		Log.d("EmailAdd: Contact ID: ", contactId);
		
		//Cursor to get contact email addresses
		Cursor cursor = getContentResolver().query(
				CommonDataKinds.Email.CONTENT_URI,
				null,
				CommonDataKinds.Email.CONTACT_ID + " = ?",
				new String[] { contactId },
				null);
		
		//Initialize list of email addresses
        ArrayList<HoldMailContactObject> emailAddresses = new ArrayList<HoldMailContactObject>();
        
		//Check if there is a contact email address
		if (cursor.getCount() < 1){
			lv.setVisibility(View.GONE);
			multipleAvailable.setVisibility(View.GONE);
			nothingAvailable.setVisibility(View.VISIBLE);
		}else{
			lv.setVisibility(View.VISIBLE);
			multipleAvailable.setVisibility(View.VISIBLE);
			nothingAvailable.setVisibility(View.GONE);	
			//Based on order of data on "list of items (columns) meta data" define when contact information is retrieved:
			//email address is in data 1, and type is in data 2
			// If data is found with the proper columns
			while (cursor.moveToNext()) {
				HoldMailContactObject mailObject = new HoldMailContactObject();
				
				//Set recipient email address
				mailObject.setEmailAddress(cursor.getString(cursor.getColumnIndex(CommonDataKinds.Email.ADDRESS)));
		     	//Set recipient type
		     	mailObject.setType(cursor.getInt(cursor.getColumnIndex(CommonDataKinds.Email.TYPE)));
		     	
		     	//Add each item to the list of emailAddresses
		    	emailAddresses.add(mailObject);
			}
		}
		//Close cr.query cursor connection
		cursor.close();
		
		//Initialize and store new order adapter data list result
		m_adapter = new OrderAdapter(RetrieveContactDataActivity.this, R.layout.hold_mail_hold_mail_list_object, emailAddresses);
		
		//Set the list view
		this.setListAdapter(m_adapter);
	}
	
	
	/********************************************************************************************************
	 * 
	 * This method handles a long click on a row in the ListView; it does not consume the event
	 * 
	 *
	 ********************************************************************************************************/
	protected boolean onLongListItemClick(View view, int position, long id) {
	    // Must keep returning false, or the long press stops reaching the context menu registered
	    // in onCreate.
	    return false;
	}

	
	/********************************************************************************************************
	 * 
	 * This method controls the action that occurs when a user clicks on a row in the ListView
	 * 
	 *
	 ********************************************************************************************************/

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		//Get the item that was clicked
		HoldMailContactObject item = (HoldMailContactObject)this.getListAdapter().getItem(position);
		
		//Create new intent
		Intent intent = new Intent();
		
		//Add extras to be passed back to contact form
		intent.putExtra("viewId", "");
		
		//If the item was selected from the address page...
		if(contactList.equals("address")){
			intent.putExtra("fullName", item.getfullName());
			intent.putExtra("address", item.getAddress());
			
			// The company is read from the header view rather than from the item, so it is ""
			// whenever the header stayed hidden.
			intent.putExtra("company", contactCompany.getText().toString());

			// Apartment or suite is never filled from the device contacts, so this extra carries
			// whatever default the contact object holds.
			intent.putExtra("aptOrSuite", item.getAptOrSuite());
			intent.putExtra("city", item.getCity());
			intent.putExtra("state", item.getState());
			intent.putExtra("zip", item.getZip());
		}
		//If the item was selected from the phone page...
		else if(contactList.equals("phoneNumber")){
			// The list shows the number as stored, but the caller receives digits only. For
			// example, "+1 (555) 123-4567" becomes "15551234567".
			intent.putExtra("phoneNumber", this.stripExtrasFromPhoneNumber(item.getPhoneNumber()));
			Log.d("number: ", item.getPhoneNumber());
		}
		//If the item was selected from the email page...
		else if(contactList.equals("emailAddress")){
			intent.putExtra("emailAddress", item.getEmailAddress());
		}
		//Set response indication
		this.setResult(RESULT_OK, intent);
		
		//Finish activity
		this.finish();
	}

	/********************************************************************************************************
	 * 
	 * This method determines the type of contact address, phone number, or email address retrieved from the native contact list
	 * and sets the message to appear accordingly on the table view
	 * 
	 *
	 ********************************************************************************************************/
	public String determineContactType(String contactList, int type){

		// Unlike onCreate, this compares case-sensitively, so only the exact strings address,
		// emailAddress and phoneNumber produce a label.
		if(contactList.equals("address")){
			// These codes match the ContactsContract StructuredPostal constants: 1 home, 2 work, 3
			// other. Any other value, including 0 for a custom type, gives "" and getView hides
			// the label.
			if(type == 1)
				return "Home:";
			else if(type == 2)
				return "Work:";
			else if(type == 3)
				return "Other:";
				else
					return "";
		}
		else if(contactList.equals("emailAddress")){
			// These codes match the ContactsContract Email constants: 1 home, 2 work, 3 other, 4
			// mobile.
			if(type == 1)
				return "Home:";
			else if(type == 2)
				return "Work:";
			else if(type == 3)
				return "Other:";
			else if(type == 4)
				return "Mobile:";
			else
				return "";
		}
		else if(contactList.equals("phoneNumber")){
			// Phone codes are ordered differently (1 home, 2 mobile, 3 work). Every other phone
			// type, such as fax, pager or custom, is labelled "Other:" rather than "".
			if(type == 1)
				return "Home:";
			else if(type == 2)
				return "Mobile:";
			else if(type == 3)
				return "Work:";
				else
					return "Other:";
		}
		
		return "";	
	}
	
	
	
	//Keeps only the digits of the phone number
	private String stripExtrasFromPhoneNumber(String phoneNumber){
		String properPhoneNumber = "";	
		// Anything other than ASCII 0-9 is dropped, including a leading plus sign and extension
		// markers. Empty input returns "".
		for(int i = 0; i < phoneNumber.length(); i++) {
		    if(phoneNumber.charAt(i) == '0' || 
		    		phoneNumber.charAt(i) == '1' || 
		    		phoneNumber.charAt(i) == '2' ||
		    		phoneNumber.charAt(i) == '3' ||
		    		phoneNumber.charAt(i) == '4' ||
		    		phoneNumber.charAt(i) == '5' ||
		    		phoneNumber.charAt(i) == '6' ||
		    		phoneNumber.charAt(i) == '7' ||
		    		phoneNumber.charAt(i) == '8' ||
		    		phoneNumber.charAt(i) == '9' )
		    {
		    	properPhoneNumber += phoneNumber.charAt(i);
		    }
		    Log.d("chars:", "" + phoneNumber.charAt(i));
		}
		
		return properPhoneNumber;
	}
	
	
	/********************************************************************************************************
	 * 
	 * Custom Adapter to provide list view adapter to populate listView with mail objects
	 * 
	 *
	 ********************************************************************************************************/

    private class OrderAdapter extends ArrayAdapter<HoldMailContactObject> {
        /**
         * items holds the list passed to super, so items.get(position) is the same element that
         * getItem(position) returns in onListItemClick.
         */
        private ArrayList<HoldMailContactObject> items;

        public OrderAdapter(Context context, int textViewResourceId, ArrayList<HoldMailContactObject> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // Rows are recycled, so each branch below sets the visibility of every field it
                // cares about. A reused row must not keep the fields of a previous one.
                if (v == null) {
                    LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = inflater.inflate(R.layout.contact_address_list_layout, null);
                }
                HoldMailContactObject item = items.get(position);
                if (item != null) {   
                	
                		//Set type label of the contact item
                		TextView typeLabel = (TextView) v.findViewById(R.id.type);
                		typeLabel.setText(determineContactType(contactList, item.getType()));
                		//Check to see if the string is empty. If it is, make textview invisible
                		if(typeLabel.getText().toString().equals(""))
                			typeLabel.setVisibility(View.GONE);
                		else
                			typeLabel.setVisibility(View.VISIBLE);
                		
                		//TextView address
                		TextView contactAddress = (TextView) v.findViewById(R.id.contactAddress);
                		
                		//TextView apartment or suite
                		TextView contactAptOrSuite = (TextView) v.findViewById(R.id.contactAptOrSuite);
                		
                		//TextView city
                		TextView contactCity = (TextView) v.findViewById(R.id.contactCity);
                		
                		//TextView comma after city
                		TextView contactComma = (TextView) v.findViewById(R.id.contactComma);
                		
                		//TextView state
                		TextView contactState = (TextView) v.findViewById(R.id.contactState);
                		
                		//TextView space before zip
                		TextView contactSpaceBeforeZip = (TextView) v.findViewById(R.id.contactSpaceBeforeZip);
                		
                		//TextView zip
                		TextView contactZip = (TextView) v.findViewById(R.id.contactZip);
                		
                		//TextView emailAddress
                		TextView contactEmailAddress = (TextView) v.findViewById(R.id.contactEmailAddress);
                		
                		//TextView phoneNumber
                		TextView contactPhoneNumber = (TextView) v.findViewById(R.id.contactPhoneNumber);
                		
                		//Set address information of the contact
                		if(contactList.equals("address")){
	                		//Only if the address is there will we get its value
	                		if(item.getAddress() != null && !item.getAddress().equals("")){
	                			// Values are trimmed so that stray whitespace from the contact
	                			// entry does not shift the "City, ST ZIP" line.
	                			contactAddress.setText(item.getAddress().trim());
		                		contactAddress.setVisibility(View.VISIBLE);
	                		}else{
	                			contactAddress.setVisibility(View.GONE);
	                		}

	                		//Currently, the aptOrSuite is not retrieved from the device addresses list
	                			contactAptOrSuite.setText("");
		                		contactAptOrSuite.setVisibility(View.GONE);
	                		
	                		//Only if the city is there will we get its value
		                	if(item.getCity() != null && !item.getCity().equals("")){
		                		contactCity.setText(item.getCity().trim());
		                		// The comma is tied to the city, so a missing city leaves no stray
		                		// comma before the state.
		                		contactComma.setVisibility(View.VISIBLE);
		                		contactCity.setVisibility(View.VISIBLE);	
		                	}else{
		                		contactCity.setVisibility(View.GONE);
		                		contactComma.setVisibility(View.GONE);
		                	}
		                	
		                	//Only if the state is there will we get its value
		                	if(item.getState() != null && !item.getState().equals("")){
		                		contactState.setText(item.getState().trim());
		                		contactState.setVisibility(View.VISIBLE);
		                	}else{
		                		contactState.setVisibility(View.GONE);
		                	}
		                	
	                		//Only if the zip is there will we get its value
		                	if(item.getZip() != null && !item.getZip().equals("")){
		                		contactZip.setText(item.getZip().trim());
		                		contactZip.setVisibility(View.VISIBLE);
		                	}else{
		                		contactZip.setVisibility(View.GONE);
		                	}   
		                	contactEmailAddress.setVisibility(View.GONE);
	                		contactPhoneNumber.setVisibility(View.GONE);
                		}else if(contactList.equals("phoneNumber")){
                			// A null number leaves the recycled view's previous text in place.
                			if(item.getPhoneNumber() != null){
                				contactPhoneNumber.setText(item.getPhoneNumber());
                			}
                			contactPhoneNumber.setVisibility(View.VISIBLE);
                			
			                contactAddress.setVisibility(View.GONE);
			                contactAptOrSuite.setVisibility(View.GONE);
			                contactCity.setVisibility(View.GONE);
			                contactComma.setVisibility(View.GONE);
			                contactState.setVisibility(View.GONE);
			                contactSpaceBeforeZip.setVisibility(View.GONE);
			                contactZip.setVisibility(View.GONE);	
			                
			                contactEmailAddress.setVisibility(View.GONE);
                		}else if(contactList.equals("emailAddress")){
                			// A null address leaves the recycled view's previous text in place,
                			// and the email view's visibility comes from the row layout.
                			if(item.getEmailAddress() != null){
                				contactEmailAddress.setText(item.getEmailAddress());
                			}
                			contactAddress.setVisibility(View.GONE);
			                contactAptOrSuite.setVisibility(View.GONE);
			                contactCity.setVisibility(View.GONE);
			                contactComma.setVisibility(View.GONE);
			                contactState.setVisibility(View.GONE);
			                contactSpaceBeforeZip.setVisibility(View.GONE);
			                contactZip.setVisibility(View.GONE);	
			                
			                contactPhoneNumber.setVisibility(View.GONE);
                		}               		

                }
                return v;
        }

	}

}
