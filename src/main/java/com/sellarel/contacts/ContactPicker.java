package com.sellarel.contacts;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.util.Log;

import com.solvavo.android.KonyMain;
import com.solvavo.ffi.ActivityResultListener;
import com.solvavo.vm.Function;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves one pick at a time: callback, context and contactID are shared fields, so a second select
 * call before the first result arrives replaces the pending callback.
 */
public class ContactPicker implements ActivityResultListener {
	private KonyMain context;
	private Function callback;
	private final int REQUEST_GET_COMPLETE_CONTACT_INFO = 1;
	private final int REQUEST_GET_PHONE = 2;
	private final int REQUEST_GET_EMAIL = 3;
	/**
	 * Matches the value of Activity.RESULT_OK; any other result code, including cancel, skips the
	 * callback entirely.
	 */
	private final int RESULT_OK = -1;
	private JSONObject jsonObjectToSendBack;
	private String contactID;

	public ContactPicker() {
	}

	/**
	 * Opens the contacts list so that a single contact can be selected.
	 * 
	 * @param callback
	 *            The Callback Function for returning the JSON
	 * 
	 */
	public void selectSingleContact(Function callback) {
		this.callback = callback;
		this.context = KonyMain.getActivityContext();
		this.callIntentService(REQUEST_GET_COMPLETE_CONTACT_INFO);
	}

	/**
	 * Opens the phone numbers list so that a single phone number can be
	 * selected.
	 * 
	 * @param callback
	 *            The Callback Function for returning the JSON
	 * 
	 */
	public void selectSinglePhoneNumber(Function callback) {
		this.callback = callback;
		this.context = KonyMain.getActivityContext();
		this.callIntentService(REQUEST_GET_PHONE);

	}

	/**
	 * Opens the email addresses list so that a single email address can be
	 * selected.
	 * 
	 * @param callback
	 *            The Callback Function for returning the JSON
	 * 
	 */
	public void selectSingleEmail(Function callback) {
		this.callback = callback;
		this.context = KonyMain.getActivityContext();
		this.callIntentService(REQUEST_GET_EMAIL);
	}

	/**
	 * Overridden method from the ActivityResultListener interface. This method
	 * is called when the other Activity - (the one we called) returns. This
	 * then does a check and depending on the resultCode it calls the proper
	 * method
	 * 
	 * @param requestCode
	 *            The ID for the request The requestCode is the ID of the
	 *            request that was sent to the startActivity() Method
	 * @param resultCode
	 *            The result code returned by the other Activity - for example
	 *            OK or CANCEL
	 * @param resultIntent
	 *            An intent containing what information was selected
	 * 
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		Log.d("DEBUG", "onActivityResult Started");
		// A fresh object per result, so keys from an earlier pick never leak into this one.
		jsonObjectToSendBack = new JSONObject();

		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_GET_COMPLETE_CONTACT_INFO) {
				this.getCompleteContactData(resultIntent);
			} else if (requestCode == REQUEST_GET_PHONE) {
				this.getContactPhoneNumber(resultIntent);
			} else if (requestCode == REQUEST_GET_EMAIL) {
				this.getContactEmail(resultIntent);
			}
			// Runs for any request code once the result is OK; an unknown code still sends back an
			// empty object.
			this.attemptCallback();
		}
	}

	/**
	 * Method that calls the appropriate Intent and Goes to the Contacts List
	 * Activity
	 * 
	 * @param type
	 *            The ID that tells which method was called
	 * 
	 */
	private void callIntentService(int type) {
		// Stays null for an unknown type, so only the three request constants may be passed in.
		Intent intent = null;

		if (type == REQUEST_GET_PHONE) {
			intent = new Intent(Intent.ACTION_PICK, Phone.CONTENT_URI);
			intent.setType(Phone.CONTENT_TYPE);
		} else if (type == REQUEST_GET_EMAIL) {
			intent = new Intent(Intent.ACTION_PICK, Email.CONTENT_URI);
			intent.setType(Email.CONTENT_TYPE);
		} else if (type == REQUEST_GET_COMPLETE_CONTACT_INFO) {
			intent = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
			intent.setType(Contacts.CONTENT_TYPE);
		}

		// The request code doubles as the listener key, so the result is routed back by the same
		// type value.
		context.startActivityForResult(intent, type);
		context.registerActivityResultListener(type, this);
	}

	/**
	 * Method to get a single contacts phone number from the list of contacts.
	 * It then returns this number in the jsonObjectToSendBack
	 * 
	 * @param resultIntent
	 *            An intent containing the information on the phone number that
	 *            was requested
	 * 
	 */
	private void getContactPhoneNumber(Intent resultIntent) {
		Uri uri = resultIntent.getData();
		Cursor cursor = context.getContentResolver().query(uri, null, null,
				null, null);
		// The moveToFirst result is not checked; an empty cursor makes the following reads fail.
		cursor.moveToFirst();
		int column = cursor.getColumnIndex(Phone.NUMBER);
		String phoneNum = cursor.getString(column);

		column = cursor.getColumnIndex(Phone.CONTACT_ID);
		// Stored so captureStructuredNames can look up the name rows of the same contact.
		contactID = cursor.getString(column);
		cursor.close();

		addToJsonObject("phone", phoneNum);
		// Must run after contactID is set above, since the name query filters on it.
		this.captureStructuredNames();
	}

	/**
	 * Method to get a single contacts email from the list of contacts. It then
	 * returns this email address in the jsonObjectToSendBack
	 * 
	 * @param resultIntent
	 *            An intent containing the information on the email address
	 *            that was requested
	 * 
	 */
	private void getContactEmail(Intent resultIntent) {
		Uri uri = resultIntent.getData();
		Cursor cursor = context.getContentResolver().query(uri, null, null,
				null, null);
		cursor.moveToFirst();
		int column = cursor.getColumnIndex(Email.DATA);
		String emailAddress = cursor.getString(column);

		column = cursor.getColumnIndex(Email.CONTACT_ID);
		contactID = cursor.getString(column);
		cursor.close();

		addToJsonObject("email", emailAddress);
		this.captureStructuredNames();

	}

	/**
	 * Returns whatever the last lookup stored, or null before any pick.
	 */
	private String getContactID() {
		return contactID;
	}

	/**
	 * Method to get a contact from the list. It adds the Contact Name, and
	 * also goes on to capture the Structured Name(First, Last & Middle), any
	 * Phone Numbers and also any Email Addresses
	 * 
	 * @param resultIntent
	 *            An intent containing the information on the contact that
	 *            was requested
	 * 
	 */
	private void getCompleteContactData(Intent resultIntent) {
		Uri queriedContact = resultIntent.getData();
		Cursor namesCursor = context.getContentResolver().query(queriedContact,
				null, null, null, null);

		// An empty cursor adds nothing here, and the caller still sends back the empty object.
		if (namesCursor.moveToFirst()) {
			// Must come first: it sets contactID, which the phone, email and name queries below
			// all depend on.
			this.setDisplayNameAndContactId(namesCursor);
			// getting contact's phoneNumbers
			if (this.hasPhoneNumbers(namesCursor)) {
				this.capturePhoneNumbers();
			} else
				this.addToJsonObject("phonesCount", "0");// phone
			// numbers
			// count
			// is
			// zero
			this.captureEmailAddresses();
			this.captureStructuredNames();
		}
		namesCursor.close();
	}

	/**
	 * Reads the display name and _ID columns of the current row, so the cursor has to be
	 * positioned already.
	 */
	private void setDisplayNameAndContactId(Cursor namesCursor) {
		String displayName = this.getPropertyFromCursor(namesCursor,
				Contacts.DISPLAY_NAME);
		contactID = this.getPropertyFromCursor(namesCursor, Contacts._ID);

		this.addToJsonObject("displayName", displayName);
		Log.d("DEBUG", "Display Name Set Successfully");
	}

	/**
	 * Errors thrown by the script callback are logged and swallowed so they cannot escape the
	 * activity result handler.
	 */
	private void attemptCallback() {
		try {
			callback.execute(new Object[] { jsonObjectToSendBack });
		} catch (Exception e) {
			Log.d("DEBUG", "Callback Failure : " + e.getMessage());
		}
	}

	private void capturePhoneNumbers() {
		ArrayList<String> phones = new ArrayList<String>();

		// Phone Numbers
		Cursor cursorToGetPhoneNumbers = context.getContentResolver()
				.query(Phone.CONTENT_URI, null,
						Phone.CONTACT_ID + "=" + contactID, null, null);
		String phoneNumber;

		// A number stored twice for one contact is kept once, so two identical rows yield one
		// entry and a count of 1.
		while (cursorToGetPhoneNumbers.moveToNext()) {
			phoneNumber = this.getPropertyFromCursor(cursorToGetPhoneNumbers,
					Phone.NUMBER);// data1 == Phone.NUMBER

			if (!phones.contains(phoneNumber)) {
				phones.add(phoneNumber);
			}
		}

		JSONArray phonesArray = new JSONArray(phones);
		// Stored as a JSON string rather than a nested array, so the receiver has to parse it
		// again.
		this.addToJsonObject("phones", phonesArray.toString());
		// Counts unique numbers only, as a decimal string, e.g. "2".
		this.addToJsonObject("phonesCount", Integer.toString(phones.size()));
		cursorToGetPhoneNumbers.close();
		Log.d("DEBUG", "Phone numbers successfully captured");
	}

	private void captureStructuredNames() {
		String firstName = null, lastName = null, middleName = null;
		String condition = StructuredName.MIMETYPE + " = ? AND "
				+ StructuredName.CONTACT_ID + " = " + this.getContactID();
		String[] conditionParams = new String[] { StructuredName.CONTENT_ITEM_TYPE };

		Cursor nameCur = context.getContentResolver().query(Data.CONTENT_URI,
				null, condition, conditionParams,
				StructuredName.GIVEN_NAME);
		// Only the first matching name row is used; when there is none, all three names stay null.
		if (nameCur.moveToFirst()) {
			firstName = this.getPropertyFromCursor(nameCur,
					StructuredName.GIVEN_NAME);// data2 =
			// StructuredName.GIVEN_NAME
			lastName = this.getPropertyFromCursor(nameCur,
					StructuredName.FAMILY_NAME);// data3 = StructuredName.
			// FAMILY_NAME
			middleName = this.getPropertyFromCursor(nameCur,
					StructuredName.MIDDLE_NAME);// data5 = StructuredName.
			// MIDDLE_NAME
		}
		nameCur.close();

		// When value is null, JSONObject.put removes the key, so missing names do not appear in
		// the result.
		this.addToJsonObject("firstName", firstName);
		this.addToJsonObject("lastName", lastName);
		this.addToJsonObject("middleName", middleName);

		Log.d("DEBUG", "Structured Names Capture Successful");
	}

	private void captureEmailAddresses() {
		ArrayList<String> emails = new ArrayList<String>();
		Cursor cursorToGetEmails = context.getContentResolver().query(
				Email.CONTENT_URI, null,
				Email.CONTACT_ID + " = " + this.getContactID(), null, null);
		String email;

		while (cursorToGetEmails.moveToNext()) {
			email = this.getPropertyFromCursor(cursorToGetEmails, Email.DATA);// data1
			// ==
			// Email
			// .DATA
			if (!emails.contains(email)) {
				emails.add(email);
			}
		}

		cursorToGetEmails.close();

		JSONArray mailArray = new JSONArray(emails);
		// Like phones, this is a JSON array encoded as a string, with an emailsCount holding the
		// number of unique entries.
		this.addToJsonObject("emails", mailArray.toString());
		this.addToJsonObject("emailsCount", Integer.toString(emails.size()));
		Log.d("DEBUG", "Email addresses captured successfully");
	}

	private boolean hasPhoneNumbers(Cursor namesCursor) {
		// The column holds "1" when the contact has at least one number; any other value counts as
		// none.
		return this.getPropertyFromCursor(namesCursor, Contacts.HAS_PHONE_NUMBER)
				.equalsIgnoreCase("1");
	}

	// returns the data in the cursor associated with the specified column
	private String getPropertyFromCursor(Cursor cursor, String column) {
		// getColumnIndex returns -1 for a column that is missing, and getString then fails.
		return cursor.getString(cursor.getColumnIndex(column));
	}

	// this method adds the key and value to the jsonobject
	private void addToJsonObject(String key, String value) {
		try {
			jsonObjectToSendBack.put(key, value);
		} catch (JSONException e) {
			// Retries with an empty string, which put accepts, so a rejected value still leaves
			// its key present.
			this.addToJsonObject(key, "");
		}
	}
}
