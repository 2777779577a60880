package com.solvavo.api.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * The device's contacts for the scripts' contacts API: find by name, the details of a contact
 * (names, photo and its lists of emails, phones, postal addresses, companies and websites, each
 * entry with its label under "name"), add and delete.
 */
public class KonyContactsAPI {

	private static final String TAG = "KonyContactsAPI";
	private static KonyContactsAPI instance;

	// The lists of a contact: its data kind and, per entry key, the data column.
	private static final String[][] EMAIL = {{Email.CONTENT_ITEM_TYPE}, {"id", Email.ADDRESS}};
	private static final String[][] PHONE = {{Phone.CONTENT_ITEM_TYPE}, {"number", Phone.NUMBER}};
	private static final String[][] POSTAL = {{StructuredPostal.CONTENT_ITEM_TYPE}, {"street", StructuredPostal.STREET},
			{"city", StructuredPostal.CITY}, {"state", StructuredPostal.REGION}, {"zipcode", StructuredPostal.POSTCODE},
			{"country", StructuredPostal.COUNTRY}};
	private static final String[][] COMPANY = {{Organization.CONTENT_ITEM_TYPE}, {"title", Organization.TITLE}};
	private static final String[][] WEBSITE = {{Website.CONTENT_ITEM_TYPE}, {"url", Website.URL}};
	private static final String[] LIST_KEYS = {"email", "phone", "postal", "company", "website"};
	private static final String[][][] LISTS = {EMAIL, PHONE, POSTAL, COMPANY, WEBSITE};

	private Context context;
	private ContentResolver cr;

	public static synchronized KonyContactsAPI getAPI() {
		if (instance == null) {
			instance = new KonyContactsAPI();
		}
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setCr(ContentResolver cr) {
		this.cr = cr;
	}

	/** The contacts whose display name contains the text ("*" for all), each {id, name}. */
	public ArrayList<HashMap<String, Object>> findContact(String name) {
		ArrayList<HashMap<String, Object>> found = new ArrayList<HashMap<String, Object>>();
		boolean all = name == null || name.equals("*");
		Cursor cursor = cr.query(Contacts.CONTENT_URI, new String[]{Contacts._ID, Contacts.DISPLAY_NAME},
				all ? null : Contacts.DISPLAY_NAME + " LIKE ?", all ? null : new String[]{"%" + name + "%"}, null);
		if (cursor == null) {
			return found;
		}
		try {
			while (cursor.moveToNext()) {
				HashMap<String, Object> contact = new HashMap<String, Object>();
				contact.put("id", cursor.getString(0));
				contact.put("name", cursor.getString(1));
				found.add(contact);
			}
		} finally {
			cursor.close();
		}
		return found;
	}

	/** Every detail of the contact: firstname, lastname, displayname, photo and the lists. */
	public HashMap<String, Object> getContactDetails(String contactId) {
		HashMap<String, Object> details = new HashMap<String, Object>();
		Cursor cursor = cr.query(Data.CONTENT_URI, null, Data.CONTACT_ID + " = ?", new String[]{contactId}, null);
		if (cursor == null) {
			return details;
		}
		try {
			while (cursor.moveToNext()) {
				String kind = cursor.getString(cursor.getColumnIndexOrThrow(Data.MIMETYPE));
				if (StructuredName.CONTENT_ITEM_TYPE.equals(kind)) {
					details.put("firstname", text(cursor, StructuredName.GIVEN_NAME));
					details.put("lastname", text(cursor, StructuredName.FAMILY_NAME));
					details.put("displayname", text(cursor, StructuredName.DISPLAY_NAME));
					continue;
				}
				for (int i = 0; i < LISTS.length; i++) {
					if (LISTS[i][0][0].equals(kind)) {
						listOf(details, LIST_KEYS[i]).add(entry(cursor, LISTS[i]));
					}
				}
			}
		} finally {
			cursor.close();
		}
		Uri photo = Uri.withAppendedPath(ContentUris.withAppendedId(Contacts.CONTENT_URI, Long.parseLong(contactId)),
				Contacts.Photo.CONTENT_DIRECTORY);
		details.put("photo", photo.toString());
		return details;
	}

	/** The details named in the list of the table only. */
	public HashMap<String, Object> getFilteredContactDetails(String contactId, LuaTable fields) {
		HashMap<String, Object> details = getContactDetails(contactId);
		details.keySet().retainAll(fields.list);
		return details;
	}

	private static String text(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 ? null : cursor.getString(index);
	}

	@SuppressWarnings("unchecked")
	private static ArrayList<HashMap<String, String>> listOf(HashMap<String, Object> details, String key) {
		ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) details.get(key);
		if (list == null) {
			list = new ArrayList<HashMap<String, String>>();
			details.put(key, list);
		}
		return list;
	}

	/** An entry of a list: its label under "name" (a company's name for a company) and its columns. */
	private HashMap<String, String> entry(Cursor cursor, String[][] kind) {
		HashMap<String, String> entry = new HashMap<String, String>();
		for (int i = 1; i < kind.length; i++) {
			entry.put(kind[i][0], text(cursor, kind[i][1]));
		}
		String label = text(cursor, Data.DATA3);
		String type = text(cursor, Data.DATA2);
		if (label == null && type != null && context != null) {
			int t = Integer.parseInt(type);
			if (kind == EMAIL) {
				label = Email.getTypeLabel(context.getResources(), t, null).toString();
			} else if (kind == PHONE) {
				label = Phone.getTypeLabel(context.getResources(), t, null).toString();
			} else if (kind == POSTAL) {
				label = StructuredPostal.getTypeLabel(context.getResources(), t, null).toString();
			}
		}
		if (kind == COMPANY) {
			label = text(cursor, Organization.COMPANY);
		}
		entry.put("name", label);
		return entry;
	}

	/**
	 * Adds a contact from {firstname, lastname, email, phone, postal, company, website}, each list
	 * a vector of entries keyed as the details give them; returns its id, or null.
	 */
	public String addContact(Hashtable<String, Object> data) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null).build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.GIVEN_NAME, data.get("firstname"))
				.withValue(StructuredName.FAMILY_NAME, data.get("lastname")).build());
		for (int i = 0; i < LISTS.length; i++) {
			Object list = data.get(LIST_KEYS[i]);
			if (!(list instanceof Vector)) {
				continue;
			}
			for (Object item : (Vector<?>) list) {
				if (!(item instanceof Map)) {
					continue;
				}
				Map<?, ?> entry = (Map<?, ?>) item;
				ContentProviderOperation.Builder insert = ContentProviderOperation.newInsert(Data.CONTENT_URI)
						.withValueBackReference(Data.RAW_CONTACT_ID, 0).withValue(Data.MIMETYPE, LISTS[i][0][0]);
				for (int c = 1; c < LISTS[i].length; c++) {
					insert.withValue(LISTS[i][c][1], entry.get(LISTS[i][c][0]));
				}
				if (LISTS[i] == COMPANY) {
					insert.withValue(Organization.COMPANY, entry.get("name"));
				} else {
					insert.withValue(Data.DATA2, 0).withValue(Data.DATA3, entry.get("name"));
				}
				ops.add(insert.build());
			}
		}
		try {
			Uri rawContact = cr.applyBatch(ContactsContract.AUTHORITY, ops)[0].uri;
			Cursor cursor = cr.query(rawContact, new String[]{RawContacts.CONTACT_ID}, null, null, null);
			if (cursor == null) {
				return null;
			}
			try {
				return cursor.moveToFirst() ? cursor.getString(0) : null;
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			KonyApplication.getKonyLoggerInstance().log(2, TAG, "addContact: " + e.getMessage());
			return null;
		}
	}

	/** Deletes the contact whose id is under "id"; true when one was deleted. */
	public boolean deleteContact(Hashtable<?, ?> contact) {
		Object id = contact.get("id");
		if (id == null) {
			return false;
		}
		Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, Long.parseLong(id.toString()));
		return cr.delete(uri, null, null) > 0;
	}
}
