/*
 * Bridges KonyContactsAPI to scripts running in the app's Lua or JavaScript VM, converting between
 * script tables (LuaTable) and the Java maps and lists the API uses. execute picks an operation by
 * index: search, add, delete or fill in details. Each call first runs a synchronous
 * runtime-permission request. Search, add and details all pass through fillContactDetails, which
 * fetches one contact's data by the id held in a table and writes the values and grouped lists
 * back into that same table. Keys on both sides are built at run time by StringDecoder.decode.
 * getMethods and getNameSpace return the names this library reports, and the namespace depends on
 * KonyMain.isLua().
 */
package com.solvavo.api;

import android.content.Context;
import android.net.Uri;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.contacts.KonyContactsAPI;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.permissions.RuntimePermissions;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import stringcodec.XorKeyA;
import stringcodec.XorKeyB;
import stringcodec.XorKeyC;
import stringcodec.XorKeyD;
import stringcodec.StringDecoder;

/**
 * Implements Library so its four operations can be invoked by index through execute. All contact
 * data is fetched from or written through KonyContactsAPI during a call; none of it is kept in
 * fields here.
 */
public class ContactsLib implements Library {
	private static final String	decodedValue;
	private Context context;
	public Object userData = null;
	
	/**
	 * Enriches a contact table in place. It reads the contact id from table and asks
	 * KonyContactsAPI for that contact's data: all of it when retFields is null, otherwise
	 * whatever getFilteredContactDetails returns for that filter. Each found value is written back
	 * into table under its script-side key, and callers read the result from the table they
	 * passed. A group the API does not return (null) is skipped, so any value the table already
	 * held under that key is left as it was.
	 */
	private void fillContactDetails(LuaTable table, LuaTable retFields) {
		KonyContactsAPI api = KonyContactsAPI.getAPI();
		Object idValue = table.getTable(StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x19408981), (char) (XorKeyC.key() ^ 0x87572dee), (char) (XorKeyD.key() ^ 0x194089b4)));
		// A missing key reads as LuaNil.nil rather than null. Without an id there is nothing to
		// look up, so the table comes back unchanged and no API call is made.
		if(idValue == LuaNil.nil){
			return;
		}
		HashMap<String, Object> contactsData;
		// The id must be a String; a number or table stored under the id key makes this cast throw
		// ClassCastException.
		String contactId = (String)idValue;
		// A null filter asks for every field, which is how the add and details operations call
		// this method.
		if(retFields == null)
			contactsData = api.getContactDetails(contactId);
		else
			contactsData = api.getFilteredContactDetails(contactId, retFields);
		
		// Single values are copied straight across. A key missing from contactsData gives null
		// here, and that null is passed on to setTable as is.
		table.setTable(StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x87572d43), (char) (XorKeyA.key() ^ 0x3d32bcb0), (char) (XorKeyC.key() ^ 0x87572d3d)), contactsData.get(StringDecoder.decode("", (char) (XorKeyA.key() ^ 0x3d32bc90), (char) (XorKeyD.key() ^ 0x194089b0))));
		table.setTable(StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x87572d47), (char) (XorKeyC.key() ^ 0x87572d3b)), contactsData.get(StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x1940893d), (char) (XorKeyD.key() ^ 0x194089b6))));
		// the key names depend on the API level
		String key = (KonyMain.konyAPILevel < 8300) ? StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x87572d66), (char) (XorKeyA.key() ^ 0x3d32bcce), (char) (XorKeyC.key() ^ 0x87572d3e)) : StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x19408916), (char) (XorKeyC.key() ^ 0x87572d3c));
		// The table key and the lookup key switch together on the same threshold. With
		// konyAPILevel 8200 the first pair of names is used, with 8300 or higher the second pair,
		// so the value lands under only one of the two names.
		String detailKey = (KonyMain.konyAPILevel < 8300) ? StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x87572d0b), (char) (XorKeyC.key() ^ 0x87572d9b), (char) (XorKeyA.key() ^ 0x3d32bc72)) : StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x1940895b), (char) (XorKeyB.key() ^ 0x93abfb8d), (char) (XorKeyA.key() ^ 0x3d32bc77));
		table.setTable(key, contactsData.get(detailKey));
		
		// Each group comes from the API as a list of string maps, and this unchecked cast assumes
		// that shape. Another value type under this key would throw once the list or its maps are
		// used.
		ArrayList<HashMap<String, String>> entries = (ArrayList<HashMap<String, String>>)contactsData.get(StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x93abfbcd), (char) (XorKeyB.key() ^ 0x93abfb7b), (char) (XorKeyB.key() ^ 0x93abfb1d)));
		if(entries != null){
			int entryCount = entries.size();
			// The list table gets one element per map, appended in the API's order, so index order
			// on the script side matches the list order here.
			LuaTable entriesTable = new LuaTable(entryCount, 0, true);
			for(int j=0; j < entryCount ; j++){
				HashMap<String,String> entry = entries.get(j);
				// Only the named keys are copied, and any other keys in the API's map are dropped.
				// For example, a group of three maps that each carry four keys becomes a
				// three-element list of two-key tables.
				LuaTable entryTable = new LuaTable(0, entry.size(), 1f, true);
				String value = entry.get(StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x87572db1), (char) (XorKeyA.key() ^ 0x3d32bc7c)));
				entryTable.setTable(StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x19408921), (char) (XorKeyC.key() ^ 0x87572d3d)), value);
				value = entry.get(StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x194089ac), (char) (XorKeyC.key() ^ 0x87572d3b)));
				entryTable.setTable(StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x87572d3c), (char) (XorKeyC.key() ^ 0x87572d32)), value);
				entriesTable.add(entryTable);
			}
			// The finished list replaces whatever the table held under this key, even when the API
			// returned zero entries and the list is empty.
			table.setTable(StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x194089ec), (char) (XorKeyB.key() ^ 0x93abfbc0), (char) (XorKeyC.key() ^ 0x87572d38)), entriesTable);
		}
		
		// The second group follows the same pattern, copying two values from each map.
		entries = (ArrayList<HashMap<String, String>>)contactsData.get(StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x194089d3), (char) (XorKeyA.key() ^ 0x3d32bc76)));
		if(entries != null){
			int entryCount = entries.size();
			LuaTable entriesTable = new LuaTable(entryCount, 0, true);
			for(int j=0; j < entryCount ; j++){
				HashMap<String, String> entry = entries.get(j);
				LuaTable entryTable = new LuaTable(0, entry.size(), 1f, true);
				String firstValue = entry.get(StringDecoder.decode("", (char) (XorKeyA.key() ^ 0x3d32bc18), (char) (XorKeyB.key() ^ 0x93abfba0), (char) (XorKeyA.key() ^ 0x3d32bc71)));
				entryTable.setTable(StringDecoder.decode("", (char) (XorKeyA.key() ^ 0x3d32bc0c), (char) (XorKeyC.key() ^ 0x87572d33)), firstValue);
				String secondValue = entry.get(StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x93abfbc3), (char) (XorKeyB.key() ^ 0x93abfb37), (char) (XorKeyD.key() ^ 0x194089b4)));
				entryTable.setTable(StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x93abfbbb), (char) (XorKeyD.key() ^ 0x194089e8), (char) (XorKeyA.key() ^ 0x3d32bc73)), secondValue);
				entriesTable.add(entryTable);
			}
			table.setTable(StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x87572daa), (char) (XorKeyB.key() ^ 0x93abfb1f)), entriesTable);
		}
		
		// The third group copies six values from each map. After the first value it re-reads the
		// map through entries.get(j), which is the same map already held in entry.
		entries = (ArrayList<HashMap<String, String>>)contactsData.get(StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x93abfb5a), (char) (XorKeyB.key() ^ 0x93abfb1b)));
		if(entries != null){
			int entryCount = entries.size();
			LuaTable entriesTable = new LuaTable(entryCount, 0, true);
			for(int j=0; j < entryCount ; j++){
				HashMap<String,String> entry = entries.get(j);
				LuaTable entryTable = new LuaTable(0, entry.size(), 1f, true);
				String value = entry.get(StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x194089fd), (char) (XorKeyA.key() ^ 0x3d32bc0a), (char) (XorKeyA.key() ^ 0x3d32bc77)));
				entryTable.setTable(StringDecoder.decode("", (char) (XorKeyA.key() ^ 0x3d32bc72), (char) (XorKeyD.key() ^ 0x194089b1)), value);
				value = entries.get(j).get(StringDecoder.decode("", (char) (XorKeyA.key() ^ 0x3d32bc3a), (char) (XorKeyD.key() ^ 0x194089b0)));
				entryTable.setTable(StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x87572d96), (char) (XorKeyB.key() ^ 0x93abfb1f)), value);
				value = entries.get(j).get(StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x1940891c), (char) (XorKeyB.key() ^ 0x93abfb7c), (char) (XorKeyC.key() ^ 0x87572d3b)));
				entryTable.setTable(StringDecoder.decode("", (char) (XorKeyA.key() ^ 0x3d32bc19), (char) (XorKeyB.key() ^ 0x93abfbeb), (char) (XorKeyD.key() ^ 0x194089b4)), value);
				value = entries.get(j).get(StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x93abfbea), (char) (XorKeyA.key() ^ 0x3d32bce8), (char) (XorKeyC.key() ^ 0x87572d39)));
				entryTable.setTable(StringDecoder.decode("", (char) (XorKeyA.key() ^ 0x3d32bc16), (char) (XorKeyC.key() ^ 0x87572df0), (char) (XorKeyA.key() ^ 0x3d32bc77)), value);
				value = entries.get(j).get(StringDecoder.decode("", (char) (XorKeyA.key() ^ 0x3d32bc49), (char) (XorKeyA.key() ^ 0x3d32bcbb), (char) (XorKeyB.key() ^ 0x93abfb18)));
				entryTable.setTable(StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x19408901), (char) (XorKeyA.key() ^ 0x3d32bc77)), value);
				value = entries.get(j).get(StringDecoder.decode("", (char) (XorKeyA.key() ^ 0x3d32bcab), (char) (XorKeyA.key() ^ 0x3d32bc75)));
				entryTable.setTable(StringDecoder.decode("", (char) (XorKeyA.key() ^ 0x3d32bc60), (char) (XorKeyB.key() ^ 0x93abfbaf), (char) (XorKeyD.key() ^ 0x194089b3)), value);
				value = entries.get(j).get(StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x93abfbe4), (char) (XorKeyC.key() ^ 0x87572da6), (char) (XorKeyB.key() ^ 0x93abfb1f)));
				entryTable.setTable(StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x93abfb7c), (char) (XorKeyD.key() ^ 0x194089b4)), value);
				entriesTable.add(entryTable);
			}
			table.setTable(StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x93abfb26), (char) (XorKeyC.key() ^ 0x87572db4), (char) (XorKeyC.key() ^ 0x87572d3a)), entriesTable);
		}
		
		// The fourth group copies three values from each map.
		entries = (ArrayList<HashMap<String, String>>)contactsData.get(StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x93abfb4c), (char) (XorKeyB.key() ^ 0x93abfb1a)));
		if(entries != null){
			int entryCount = entries.size();
			LuaTable entriesTable = new LuaTable(entryCount, 0, true);
			for(int j=0; j < entryCount ; j++){
				HashMap<String,String> entry = entries.get(j);
				LuaTable entryTable = new LuaTable(0, entry.size(), 1f, true);
				String value = entry.get(StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x87572d29), (char) (XorKeyD.key() ^ 0x194089b7)));
				entryTable.setTable(StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x87572dbd), (char) (XorKeyA.key() ^ 0x3d32bcbc), (char) (XorKeyB.key() ^ 0x93abfb1e)), value);
				value = entry.get(StringDecoder.decode("", (char) (XorKeyA.key() ^ 0x3d32bc81), (char) (XorKeyC.key() ^ 0x87572db5), (char) (XorKeyA.key() ^ 0x3d32bc70)));
				entryTable.setTable(StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x93abfb61), (char) (XorKeyD.key() ^ 0x194089f5), (char) (XorKeyB.key() ^ 0x93abfb1b)), value);
				value = entry.get(StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x19408911), (char) (XorKeyC.key() ^ 0x87572ddb), (char) (XorKeyD.key() ^ 0x194089b2)));
				entryTable.setTable(StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x87572d22), (char) (XorKeyD.key() ^ 0x194089b2)), value);
				entriesTable.add(entryTable);
			}
			table.setTable(StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x87572d88), (char) (0x194089b3 ^ XorKeyD.key())), entriesTable);
		}
		
		// A URI string, when present, is read as raw bytes and handed to the JavaScript VM as a
		// new object built from those bytes.
		String dataUri = (String)contactsData.get(StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x87572d19), (char) (XorKeyA.key() ^ 0x3d32bc7d)));
		if(dataUri!=null){
			// RawBytes is built from the parsed URI with 0L as its second argument, and its data
			// is taken with getData below.
			RawBytes byteObj = new RawBytes(Uri.parse(dataUri), 0L);

			// createJSObject takes its constructor arguments as an array, so the single byte value
			// is wrapped in a one-element Object array.
			Object[] jsByteData = { byteObj.getData() };
			Object obj = KonyJSVM.createJSObject(StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x93abfbbb), (char) (XorKeyA.key() ^ 0x3d32bc72)), jsByteData);
			table.setTable(StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x19408995), (char) (XorKeyD.key() ^ 0x194089ae), (char) (XorKeyA.key() ^ 0x3d32bc71)), obj);
		}
		
		// The last group copies two values from each map, in the same way as the first group.
		entries = (ArrayList<HashMap<String, String>>)contactsData.get(StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x93abfb02), (char) (XorKeyB.key() ^ 0x93abfb1b)));
		if(entries != null){
			int entryCount = entries.size();
			LuaTable entriesTable = new LuaTable(entryCount, 0, true);
			for(int j=0; j < entryCount ; j++){
				HashMap<String,String> entry = entries.get(j);
				LuaTable entryTable = new LuaTable(0, entry.size(), 1f, true);
				String value = entry.get(StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x194089b1), (char) (XorKeyA.key() ^ 0x3d32bc72)));
				entryTable.setTable(StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x87572d73), (char) (XorKeyB.key() ^ 0x93abfb1b)), value);
				value = entry.get(StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x87572d04), (char) (XorKeyD.key() ^ 0x194089b2), (char) (XorKeyB.key() ^ 0x93abfb18)));
				entryTable.setTable(StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x93abfb95), (char) (XorKeyA.key() ^ 0x3d32bc9c), (char) (XorKeyA.key() ^ 0x3d32bc76)), value);
				entriesTable.add(entryTable);
			}
			table.setTable(StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x87572dc0), (char) (XorKeyD.key() ^ 0x194089b1)), entriesTable);
		}
		return;
	}
	
	/**
	 * Runs the operation chosen by funcIndex and returns its results as an Object array for the
	 * VM, or null. An index outside 0 to 3 falls through the switch and returns null, but the
	 * permission request still runs first. parameters[0] carries the main argument of every
	 * operation: a search string for 1, and a contact table for 0, 2 and 3.
	 */
	@Override
	public Object[] execute(int funcIndex, Object[] parameters) 
	{
		// A missing first argument ends the call before any permission request or API use, and
		// returns null rather than an empty array.
		if(parameters==null || parameters.length==0 || parameters[0]==LuaNil.nil) return null;
		
		Object[] ret = null;
		KonyContactsAPI api;
		// The permission request runs synchronously before the switch, for every operation
		// including unknown indexes, so it finishes before any contacts call below.
		RuntimePermissions.handlePermissionsSync(24, StringDecoder.decode("", (char) (XorKeyA.key() ^ 0x3d32bc03), (char) (XorKeyB.key() ^ 0x93abfb1e)));
		
		switch(funcIndex){
			case 1: // find contacts
			{
				KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x19408970), (char) (XorKeyC.key() ^ 0x87572d3d)), StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x87572d0e), (char) (XorKeyA.key() ^ 0x3d32bc71)));
				// The API object is fetched and given the current activity's context and content
				// resolver before findContact runs. The add and delete cases open with the same
				// three steps.
				api = KonyContactsAPI.getAPI();			
				api.setContext(KonyMain.getActContext());
				api.setCr(KonyMain.getActContext().getContentResolver());
				
				// isAll defaults to true, so details are filled unless the caller passes false. A
				// second argument that is not a Boolean makes the cast throw.
				boolean isAll = true;
				if(parameters.length>=2 && parameters[1]!=LuaNil.nil){
					isAll = ((Boolean)parameters[1]).booleanValue();
				}
				
				// The third argument is used as a field filter only when it is a table. Any other
				// value leaves the filter null, which means all fields.
				LuaTable retFields = null;
				if(parameters.length>=3 && parameters[2]!=LuaNil.nil){
					if(parameters[2] instanceof LuaTable) retFields = (LuaTable)parameters[2];
				}
				
				// The start time is taken just before the search, so the second log line reports
				// how long the search took. For example, a start of 1000 ms and an end of 1250 ms
				// logs 250.
				long st = System.currentTimeMillis();
				ArrayList<HashMap<String, Object>> contactsList = 
								api.findContact((String)parameters[0]);
				KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x1940894e), (char) (XorKeyB.key() ^ 0x93abfbd5), (char) (XorKeyA.key() ^ 0x3d32bc72)), StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x19408968), (char) (XorKeyB.key() ^ 0x93abfbd4), (char) (XorKeyA.key() ^ 0x3d32bc70)) + contactsList.size());
				KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x87572d2e), (char) (XorKeyD.key() ^ 0x194089dc), (char) (XorKeyC.key() ^ 0x87572d3c)), StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x19408985), (char) (XorKeyD.key() ^ 0x19408900), (char) (XorKeyC.key() ^ 0x87572d38)) + (System.currentTimeMillis() - st));
				
				// No matches return a one-element array holding LuaNil.nil, which reaches the
				// caller through ret and the break. A non-empty result returns directly from
				// inside the else branch.
				if(contactsList.size()==0)
					ret = new Object[]{LuaNil.nil};
				else {
					// Found contacts go into the list part of one table, one element per contact,
					// in the order findContact returned them.
					LuaTable contactsTable = new LuaTable();
					for(HashMap<String, Object> currentContact: contactsList){
						LuaTable currentContactTable = new LuaTable();

						String primaryValue = (String)currentContact.get(StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x93abfb88), (char) (XorKeyB.key() ^ 0x93abfb16)));
						String secondaryValue = (String)currentContact.get(StringDecoder.decode("", (char) (XorKeyA.key() ^ 0x3d32bc13), (char) (XorKeyB.key() ^ 0x93abfb18)));

						// A contact whose first value is null still gets a table in the result,
						// but an empty one: nothing is set and no details are fetched for it.
						if(primaryValue != null){
							currentContactTable.setTable(StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x87572dfe), (char) (XorKeyC.key() ^ 0x87572d3a)), primaryValue);
							currentContactTable.setTable(StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x87572d38), (char) (XorKeyD.key() ^ 0x194089b7)), secondaryValue);

							// With isAll false, only the two values above are set and the
							// per-contact detail lookup in fillContactDetails is skipped.
							if(isAll) this.fillContactDetails(currentContactTable, retFields);
							
							// When a filter is given and its list part lacks the checked name, one
							// entry of the contact table is cleared by setting it to null. With no
							// filter, both entries stay. The check reads retFields.list, so names
							// placed in the filter's hash part are not seen.
							if(retFields!=null&&!retFields.list.contains(StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x194089ef), (char) (0x3d32bc75 ^ XorKeyA.key())))){
								currentContactTable.setTable(StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x93abfba8), (char) (XorKeyC.key() ^ 0x87572d06), (char) (XorKeyA.key() ^ 0x3d32bc74)), null);
							}
							if(retFields!=null&&!retFields.list.contains(StringDecoder.decode("", (char) (XorKeyA.key() ^ 0x3d32bc5f), (char) (XorKeyA.key() ^ 0x3d32bc77)))){
								currentContactTable.setTable(StringDecoder.decode("", (char) (XorKeyA.key() ^ 0x3d32bcc2), (char) (XorKeyC.key() ^ 0x87572d22), (char) (XorKeyD.key() ^ 0x194089b1)), null);
							}
						}
						contactsTable.add(currentContactTable);
					}
					KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x93abfbf7), (char) (XorKeyD.key() ^ 0x194089bd), (char) (XorKeyD.key() ^ 0x194089b1)), StringDecoder.decode("", (char) (XorKeyA.key() ^ 0x3d32bcaa), (char) (XorKeyA.key() ^ 0x3d32bc75)));
					return new Object[]{contactsTable};
				}
			}
			break;
			case 0: // add contact
			{
				KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x19408973), (char) (XorKeyA.key() ^ 0x3d32bc7d)), StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x93abfb9e), (char) (XorKeyB.key() ^ 0x93abfb1c)));
				api = KonyContactsAPI.getAPI();
				api.setContext(KonyMain.getActContext());
				api.setCr(KonyMain.getActContext().getContentResolver());
				// contactData is a Hashtable, which rejects null values. The two values below are
				// put only when they are not LuaNil.nil, and each group only when it is present.
				Hashtable<String, Object> contactData = new Hashtable<String,Object>();
				
				// The first argument must be a table here; any other value makes this cast throw
				// ClassCastException.
				LuaTable contactTable = (LuaTable)parameters[0];
				
				Object firstValue = contactTable.getTable(StringDecoder.decode("", (char) (XorKeyA.key() ^ 0x3d32bc1a), (char) (XorKeyC.key() ^ 0x87572d3d)));
				Object secondValue = contactTable.getTable(StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x93abfba1), (char) (XorKeyB.key() ^ 0x93abfb1d)));
				
				if(firstValue!=LuaNil.nil) contactData.put(StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x194089fb), (char) (XorKeyD.key() ^ 0x194089b0)), firstValue);
				if(secondValue!=LuaNil.nil) contactData.put(StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x19408953), (char) (XorKeyC.key() ^ 0x87572d39)), secondValue);
				
				// each group is a list of tables, passed on as a vector of their maps
				Object firstGroup = contactTable.getTable(StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x194089af), (char) (XorKeyB.key() ^ 0x93abfb1b)));
				if(firstGroup!= LuaNil.nil){
					// Each group is read from the list part of its table, and each element's map
					// field is passed on. The elements must therefore be LuaTables, and only their
					// hash parts reach the API; an element's own list part is dropped.
					Vector<LuaTable> items = ((LuaTable)firstGroup).list;
					Vector<Object> maps = new Vector<Object>();
					for(int j=0; j<items.size(); j++){
						maps.add(items.get(j).map);
					}
					contactData.put(StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x87572d26), (char) (XorKeyC.key() ^ 0x87572d3a)), maps);
				}
				
				Object secondGroup = contactTable.getTable(StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x87572d81), (char) (0x87572d38 ^ XorKeyC.key())));
				if(secondGroup!=LuaNil.nil){
					Vector<LuaTable> items = ((LuaTable)secondGroup).list;
					Vector<Object> maps = new Vector<Object>();
					for(int j=0; j<items.size(); j++){
						maps.add(items.get(j).map);
					}
					contactData.put(StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x87572d59), (char) (XorKeyD.key() ^ 0x194089b7)), maps);
				}
				
				Object thirdGroup = contactTable.getTable(StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x87572d11), (char) (XorKeyD.key() ^ 0x194089b4)));
				if(thirdGroup!=LuaNil.nil){
					Vector<LuaTable> items = ((LuaTable)thirdGroup).list;
					Vector<Object> maps = new Vector<Object>();
					for(int j=0; j<items.size(); j++){
						maps.add(items.get(j).map);
					}
					contactData.put(StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x87572da6), (char) (XorKeyA.key() ^ 0x3d32bc38), (char) (0x194089b2 ^ XorKeyD.key())), maps);
				}
				 
				Object fourthGroup = contactTable.getTable(StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x93abfb0d), (char) (XorKeyA.key() ^ 0x3d32bc72)));
				if(fourthGroup!=LuaNil.nil){
					Vector<LuaTable> items = ((LuaTable)fourthGroup).list;
					Vector<Object> maps = new Vector<Object>();
					for(int j=0; j<items.size(); j++){
						maps.add(items.get(j).map);
					}
					contactData.put(StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x93abfba5), (char) (0x3d32bc70 ^ XorKeyA.key())), maps);
				}
				
				Object fifthGroup = contactTable.getTable(StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x19408912), (char) (XorKeyD.key() ^ 0x194089b1)));
				if(fifthGroup!=LuaNil.nil){
					Vector<LuaTable> items = ((LuaTable)fifthGroup).list;
					Vector<Object> maps = new Vector<Object>();
					for(int j=0; j<items.size(); j++){
						maps.add(items.get(j).map);
					}
					contactData.put(StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x19408990), (char) (XorKeyC.key() ^ 0x87572d3d)), maps);
				}
				
				// The key returned by addContact decides the shape of the result table built
				// below.
				String contactKey = api.addContact(contactData);
				
				LuaTable resultTable = new LuaTable();
				// A null key still yields a table, with nil under the key entry, so this operation
				// hands the script a table rather than null.
				if(contactKey==null){
					resultTable.setTable(StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x1940895f), (char) (XorKeyB.key() ^ 0x93abfba3), (char) (XorKeyC.key() ^ 0x87572d3d)), LuaNil.nil);
				} else {
					resultTable.setTable(StringDecoder.decode("", (char) (XorKeyA.key() ^ 0x3d32bc7d), (char) (XorKeyA.key() ^ 0x3d32bc3e), (char) (XorKeyC.key() ^ 0x87572d3b)), contactKey);
					// With a key present, the result is filled with the details the API returns
					// for it, read with no filter.
					fillContactDetails(resultTable, null);
				}
				
				KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x87572d56), (char) (XorKeyB.key() ^ 0x93abfbad), (char) (XorKeyD.key() ^ 0x194089b7)), StringDecoder.decode("", (char) (XorKeyA.key() ^ 0x3d32bcac), (char) (XorKeyD.key() ^ 0x194089b4)));
				return new Object[]{resultTable};
			}
			case 2: // delete contact
			{
				KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x1940892c), (char) (XorKeyC.key() ^ 0x87572d3c)), StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x19408942), (char) (XorKeyA.key() ^ 0x3d32bc74)));
				api = KonyContactsAPI.getAPI();			
				api.setContext(KonyMain.getActContext());
				api.setCr(KonyMain.getActContext().getContentResolver());
				// isBooleanValue stays false when the first argument is not a table. In that case
				// no delete is attempted and null is returned.
				boolean isBooleanValue = false;
				
				// The table's hash part is passed to deleteContact as is.
				if(parameters[0] instanceof LuaTable) isBooleanValue = api.deleteContact(((LuaTable)parameters[0]).map);
				
				KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x19408995), (char) (XorKeyC.key() ^ 0x87572d10), (char) (XorKeyC.key() ^ 0x87572d3a)), StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x93abfb0f), (char) (XorKeyA.key() ^ 0x3d32bc73)));
				
				// On success the caller's own table comes back as the single result; on failure
				// ret stays null.
				if(isBooleanValue) ret = new Object[]{parameters[0]};
				
			}
			break;
			case 3: // fill in the details of a contact table
			{
				KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x1940891d), (char) (XorKeyD.key() ^ 0x194089e7), (char) (XorKeyC.key() ^ 0x87572d3f)), StringDecoder.decode("", (char) (XorKeyC.key() ^ 0x87572d7b), (char) (XorKeyA.key() ^ 0x3d32bc7e), (char) (XorKeyA.key() ^ 0x3d32bc72)));
				
				// A non-table argument yields a one-element array holding null, not a null return
				// as in delete.
				Object details = null;
				if (parameters[0] instanceof LuaTable) {
					LuaTable detailsTable = (LuaTable)parameters[0];
					// The caller's table is filled in place and returned as the same object, so
					// script code holding it also sees the new fields. This case sets no context
					// on the API; fillContactDetails uses whatever KonyContactsAPI.getAPI()
					// returns as it stands.
					fillContactDetails(detailsTable, null);
					details = detailsTable;
				}
				KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char) (XorKeyA.key() ^ 0x3d32bcf0), (char) (XorKeyB.key() ^ 0x93abfbbb), (char) (0x194089b2 ^ XorKeyD.key())), StringDecoder.decode("", (char) (XorKeyA.key() ^ 0x3d32bc2b), (char) (XorKeyA.key() ^ 0x3d32bc5d), (char) (XorKeyC.key() ^ 0x87572d3f)));
				ret = new Object[]{details};
				
			}
			break;
		}
		// Reached by a search with no matches, by delete, by details, and by any unknown index.
		return ret;
	}

	
	/**
	 * Stores the given context, while the operations in execute take their context from
	 * KonyMain.getActContext() on each call.
	 */
	public ContactsLib(Context context){
		this.context = context;
	}
	

	/**
	 * Four method names are returned, the same count as the indexes 0 to 3 that execute handles.
	 */
	@Override
	public String[] getMethods() 
	{
			return new String[]{
			StringDecoder.decode("", (char) (XorKeyD.key() ^ 0x194089c0), (char) (XorKeyB.key() ^ 0x93abfb25), (char) (XorKeyB.key() ^ 0x93abfb19)),
			StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x93abfb97), (char) (XorKeyB.key() ^ 0x93abfb94), (char) (XorKeyD.key() ^ 0x194089b4)),
			StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x93abfb40), (char) (XorKeyC.key() ^ 0x87572d39)),
			StringDecoder.decode("", (char) (XorKeyB.key() ^ 0x93abfb48), (char) (XorKeyA.key() ^ 0x3d32bc74)),
			};
	
	}

	@Override
	public String getNameSpace() 
	{
		 // The namespace is chosen on every call by KonyMain.isLua(), so one instance reports one
		 // of two names depending on which VM is active.
		 if(KonyMain.isLua()){
		 	char c1 = (char)(XorKeyD.key() ^ 0x19408968);
			 char c2 = (char)(XorKeyD.key() ^ 0x19408945);
			 char c3 = (char)(XorKeyC.key() ^ 0x87572d3d);
		 	return StringDecoder.decode("", c1, c2, c3);
		 }
		 else{
		 	char c1 = (char)(XorKeyB.key() ^ 0x93abfb31);
			 char c2 = (char)(XorKeyB.key() ^ 0x93abfb1c);
			 char c3 = (char)(XorKeyD.key() ^ 0x194089b1);
			 return StringDecoder.decode("", c1, c2, c3);
		 }
	}
//static variables
	static {
		try{
			Class.forName("");
		}
		catch(Exception e){
		}
		// Assigned once during class initialization. Any exception from the lookup above is
		// caught, so it does not stop this assignment.
		decodedValue = StringDecoder.decode("", (char)(XorKeyD.key() ^ 0x19408993), (char)(XorKeyB.key() ^ 0x93abfb19));
			
	}

}
