/*
 * Bridges a WebView page and the device's contacts: methods marked @JavascriptInterface are called
 * from page script, do their work (often on a new background thread) and answer by posting a
 * `javascript:` call back onto the WebView. One flow reads every contact into a JSON document with
 * a phone/email-to-index map, caches it in SharedPreferences and sends it to the page. The other
 * launches the system picker, and the activity hands the picked result to
 * onDeviceContactFetchActivityResult. The static eventName and the activity's active flag are
 * shared state: they record the last request id and which flow started it, so permission and error
 * replies reach the right JS callback.
 */
package com.zalmelin.library.zelle.mobile.sdk.bridge;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.zalmelin.library.zelle.mobile.sdk.activity.ZelleMobileLiteSDKActivity;
import com.zalmelin.library.zelle.mobile.sdk.callback.CallBackInterface;
import com.zalmelin.library.zelle.mobile.sdk.model.Contact;
import com.zalmelin.library.zelle.mobile.sdk.model.ContactOptimized;
import com.zalmelin.library.zelle.mobile.sdk.util.Log;
import com.zalmelin.library.zelle.mobile.sdk.zenum.ContactResultCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One instance is bound to one activity and one WebView. Every reply is routed through that
 * WebView, and every preference read or write goes through that activity.
 */
public class WebAppInterface {
    /**
     * Hosting activity. It supplies the permission checks, the active flow flag, the stored sync
     * date and list hash, the content resolver and preferences, and it receives the picker result.
     */
    private final ZelleMobileLiteSDKActivity mContext;
    private final WebView mWebView;
    /**
     * Receives success, cancel and failure notices from the page and passes them to the embedding
     * code.
     */
    private final CallBackInterface callBackInterface;
    /**
     * The request id of the most recent contact request. It is static, so it is shared by all
     * instances. It is kept here so that replies sent later, after a permission prompt or the
     * picker activity returns, use the id of the request that started them.
     */
    private static String eventName;
    /**
     * Request code passed to startActivityForResult for the contact picker.
     * onDeviceContactFetchActivityResult acts only when the returned code equals this value.
     */
    private static final int READ_CONTACTS_PERMISSIONS_REQUEST = 201;

    /**
     * Instantiate the interface and set the context
     */
    public WebAppInterface(ZelleMobileLiteSDKActivity context, WebView webView, CallBackInterface callBackInterface) {
        this.mContext = context;
        this.mWebView = webView;
        this.callBackInterface = callBackInterface;
    }

    /**
     * Returns the given text as a quoted JavaScript string literal.
     */
    private static String toJsStringLiteral(String value) {
        // Turns any text into a double-quoted, escaped JS string so JSON can be embedded in a
        // `javascript:` URL. A null argument becomes the text "null" through String.valueOf, so
        // the page receives the string "null" and not a JS null.
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * Select single contact from device
     */
    private void fetchContacts() {
        // Set the URI for contacts content provider
        Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;
        // Start an activity for the user to pick a contact
        Intent intent = new Intent(Intent.ACTION_PICK, contactsUri);
        // The picker's result returns to the activity. No reply is sent to the page from here.
        mContext.startActivityForResult(intent, READ_CONTACTS_PERMISSIONS_REQUEST);
    }


    /**
     * This method is invoked when the user is redirected to device Cancel.
     */
    @JavascriptInterface
    public void cancelCallback() {
       // Notifies the embedder first, then closes the hosting activity, so the page is torn down
       // after the cancel is reported.
       callBackInterface.onCancel();
        mContext.finish();
        Log.d("Cancel  Callback");
    }

    /**
     * This method is invoked when the user is redirected to device Failure.
     *
     * @param errorCode : This is the error code for failure.
     */
    @JavascriptInterface
    public void failureCallback(int errorCode) {
        // The error code from the page is passed through unchanged, and the activity is then
        // finished, just as on cancel.
        callBackInterface.onFailure(errorCode);
        mContext.finish();
        Log.d("Failure  Callback");
    }


    /**
     * This method is used to get device else all contacts.
     *
     * @param requestId String value representing request id
     */
    @JavascriptInterface
    public void getAllContactList(final String requestId) {

        try {
            // A false value marks the all-contacts flow. getContactList, returnContactException
            // and returnPermissionDeniedException read this flag to pick the all-contacts
            // callback.
            mContext.active = false;
            // Saved so that the reply can still be matched to this request if the work resumes
            // after a permission prompt.
            eventName = requestId;
            if (!mContext.hasContactPermission()) {
                // No reply is posted on this path. The request id and flow flag stored above are
                // what allow the work to be resumed later through getContactList.
                mContext.requestContactPermission();
            } else {
                // The contacts provider is queried off the bridge thread. Every reply below is
                // posted back to the WebView, because evaluateJavascript must run on the WebView's
                // thread.
                new Thread() {
                    public void run() {
						List<ContactOptimized> allContactsPhoneKey = new ArrayList<>();
                        // This flag carries over between loop iterations. It becomes true when a
                        // kept number or email is found, and it is reset only after the contact is
                        // added. That ensures only contacts with at least one value reach the
                        // list.
                        boolean hasMoreContacts = false;
                        ContentResolver cr = mContext.getContentResolver();
                        Cursor mainCursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
                        // A null or empty cursor leaves the list empty, which leads to the
                        // CONTACT_EMPTY reply further down.
                        if (mainCursor != null && mainCursor.getCount() > 0) {
                            while (mainCursor.moveToNext()) {
                                String contactId = mainCursor.getString(
                                        mainCursor.getColumnIndex(ContactsContract.Contacts._ID));
                                ContactOptimized contactData = new ContactOptimized();

                                // fetch phone
                                Cursor phoneCursor = cr.query(
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                        null,
                                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                        new String[]{contactId},
                                        null);
                                if (phoneCursor != null && phoneCursor.getCount() > 0) {
                                    while (phoneCursor.moveToNext()) {
                                        // HAS_PHONE_NUMBER comes from the outer contact row, so
                                        // this test gives the same answer for every phone row of
                                        // the contact.
                                        if (mainCursor.getInt(mainCursor.getColumnIndex(
                                                ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                                            // get main type phone
                                            if (phoneCursor.getInt(phoneCursor.getColumnIndex(
                                                    ContactsContract.CommonDataKinds.Phone.TYPE)) == 2) {
                                                // Only rows whose TYPE column equals 2 get this far.
                                                // Phone rows of any other type are dropped.
                                                String value = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                                if (value != null) {
                                                    hasMoreContacts = true;
                                                    if (contactData.getP() == null) {
                                                        contactData.setP(new ArrayList<String>());
                                                    }
                                                    // find super primary
                                                    if (phoneCursor.getInt(phoneCursor.getColumnIndex(
                                                            ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY)) > 0) {
                                                        // A super-primary number is put at the front. For
                                                        // example, rows A (plain) then B (super primary)
                                                        // produce the list [B, A]. If several rows are super
                                                        // primary, the one read last ends up first.
                                                        contactData.getP().add(0, value);
                                                    } else {
                                                        contactData.getP().add(value);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Each per-contact cursor is closed within the loop iteration that
                                // opened it, so cursors do not pile up across thousands of
                                // contacts.
                                if (phoneCursor != null) phoneCursor.close();
                                // fetch email
                                Cursor emailCursor = cr.query(
                                        ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                                        new String[]{contactId}, null);
                                if (emailCursor != null && emailCursor.getCount() > 0) {
                                    while (emailCursor.moveToNext()) {
                                        String value = emailCursor.getString(emailCursor.getColumnIndex(
                                                ContactsContract.CommonDataKinds.Email.DATA));
                                        if (value != null) {
                                            // Every non-null email row is kept, whatever its type.
                                            hasMoreContacts = true;
                                            if (contactData.getE() == null) {
                                                contactData.setE(new ArrayList<String>());
                                            }
                                            contactData.getE().add(value);
                                        }
                                    }
                                }
                                if (emailCursor != null) emailCursor.close();

                                // Contacts with neither a kept number nor an email are skipped
                                // entirely, and their name is never queried.
                                if (hasMoreContacts) {
                                    // The MIME type is bound as a parameter, while the contact id
                                    // is joined straight into the clause. The query returns only
                                    // the structured-name rows of this contact.
                                    String contactWhereClause = ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.CONTACT_ID + " = " + contactId;
                                    String contactWhereParams[] = new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
                                    Cursor nameCursor = cr.query(ContactsContract.Data.CONTENT_URI, null,
                                            contactWhereClause, contactWhereParams, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
                                    if (nameCursor != null && nameCursor.getCount() > 0) {
                                        // Each row overwrites F and L, so with several name rows
                                        // the last one in GIVEN_NAME sort order wins. The raw
                                        // data2 and data3 columns are read by name.
                                        while (nameCursor.moveToNext()) {
                                            contactData.setF(nameCursor.getString(nameCursor.getColumnIndex("data2")));
                                            contactData.setL(nameCursor.getString(nameCursor.getColumnIndex("data3")));
                                        }
                                    }
                                    if (nameCursor != null) nameCursor.close();
                                    // Reset here so that the next contact starts clean. Without
                                    // this reset, every later contact would be kept even with no
                                    // data.
                                    hasMoreContacts = false;
                                    allContactsPhoneKey.add(contactData);
                                }
                            }
                        }
                        if (mainCursor != null) mainCursor.close();

						if (allContactsPhoneKey.size() > 0) {
                            int totalContacts = allContactsPhoneKey.size();
                            // allContactsPhoneKey.size() is already known to be positive inside
                            // this branch, so this early return is never taken.
                            if (totalContacts <= 0)
                                return;
                            final StringBuilder json = new StringBuilder();
                            // Maps each phone number or email string to the index of its contact
                            // in the contacts array. When two contacts share a value, the later
                            // index overwrites the earlier one.
                            final Map<Object, Integer> hashIndexMap = new HashMap<>();
                            json.append("[");
                            final StringBuilder contactJson = new StringBuilder();
                            for (int i = 0; i < totalContacts; i++) {
                                ContactOptimized contacts = allContactsPhoneKey.get(i);
                                // Gson leaves null fields out of its output by default. The
                                // patches below add empty defaults so the page always sees f, l, p
                                // and e.
                                Gson gson = new Gson();
                                String contactsJsonStr = gson.toJson(contacts);
                                contactJson.append(contactsJsonStr);

                                if (contactJson.length() > 0) {
                                    // Each patch removes the final brace and appends a field. For
                                    // example, {"p":["555"]} with F null becomes
                                    // {"p":["555"],"f":""}. The result is valid because at least
                                    // one of p or e is always present here.
                                    if (contacts.getF() == null) {
                                        contactJson.replace(0, contactJson.length(), contactJson.substring(0,
                                                contactJson.lastIndexOf("}"))).append(",\"f\":\"\"}");
                                    }
                                    if (contacts.getL() == null) {
                                        contactJson.replace(0, contactJson.length(), contactJson.substring(0,
                                                contactJson.lastIndexOf("}"))).append(",\"l\":\"\"}");
                                    }

                                    if (contacts.getP() == null || contacts.getP().size() == 0) {
                                        contactJson.replace(0, contactJson.length(), contactJson.substring(0,
                                                contactJson.lastIndexOf("}"))).append(",\"p\":[]}");
                                    } else {
                                        int phoneSize = contacts.getP().size();
                                        List<String> phoneNumbers = contacts.getP();
                                        for (int j = 0; j < phoneSize; j++) {
                                            try {
                                                // Numbers are added to the index map only when the
                                                // list is non-empty. An empty or null list gets
                                                // "p":[] instead.
                                                hashIndexMap.put(phoneNumbers.get(j), i);

                                            } catch (Exception ex) {
                                                Log.e("Email Exception" + ex.toString());
                                            }

                                        }

                                    }

                                    if (contacts.getE() == null || contacts.getE().size() == 0) {
                                        contactJson.replace(0, contactJson.length(), contactJson.substring(0,
                                                contactJson.lastIndexOf("}"))).append(",\"e\":[]}");

                                    } else {
                                        int emailSize = contacts.getE().size();
                                        List<String> emailAddresses = contacts.getE();
                                        for (int j = 0; j < emailSize; j++) {
                                            try {
                                                hashIndexMap.put(emailAddresses.get(j), i);
                                            } catch (Exception ex) {
                                                Log.e("Email Exception :" + ex.toString());
                                            }


                                        }
                                    }
                                    // The finished object and a comma go into the array. The
                                    // per-contact builder is then cleared so it can be reused for
                                    // the next contact.
                                    json.append(contactJson);
                                    json.append(",");
                                    contactJson.delete(0, contactJson.length());
                                }

                            }
                            // Removes the comma after the last object. For example, "[A,B,"
                            // becomes "[A,B" and then "[A,B]".
                            if (json.substring(json.length() - 1, json.length()).equals(","))
                                json.delete(json.length() - 1, json.length());
                            json.append("]");
                            // Wrapping the array here and closing the object after the mapping
                            // gives the shape {"contacts":[...],"contactIndexMapping":{...}}.
                            json.insert(0, "{\"contacts\":");

                            if(!hashIndexMap.isEmpty()) {
                                try {
                                    // JSONObject builds the mapping from the map's entries. If
                                    // this throws, the catch only logs, the closing brace is never
                                    // appended, and the stored and sent text stays unclosed.
                                    JSONObject phoneEmailIndexMapping = new JSONObject(hashIndexMap);
                                    json.append(", \"contactIndexMapping\":");
                                    json.append(phoneEmailIndexMapping.toString());
                                    json.append("}");
                                } catch (Exception ex) {
                                    Log.e("Email Exception" + ex.toString());
                                }
                            } else{
                                // An empty map still produces the key, with an empty object, so
                                // the page can rely on it being there.
                                json.append(",\"contactIndexMapping\" : {}}");
                            }


                            // The same document is cached under PHONE_EMAIL_HASH_INDEX.
                            // getAllDeviceContactsAndPhoneEmailHashIndex later returns this value
                            // without querying the provider again.
                            SharedPreferences genericPreferences = mContext.getSharedPreferences("GENERIC_PREFERENCES", Context.MODE_PRIVATE); // 0 - for private mode
                            SharedPreferences.Editor editor = genericPreferences.edit();
                            editor.putString("PHONE_EMAIL_HASH_INDEX", json.toString());
                            // commit writes synchronously on this background thread, so the cached
                            // value is already stored when the reply reaches the page.
                            editor.commit();
                            mWebView.post(new Runnable() {
                                public void run() {

                                    String result =
                                            "javascript:onDeviceAllContactMessageResponse('" + requestId + "',null," + toJsStringLiteral(json.toString()) + ");";
                                    mWebView.evaluateJavascript(result, null);
                                    // The builder is emptied after the script is queued to drop
                                    // the large text. The GC request is only a hint to the
                                    // runtime.
                                    json.delete(0, json.length());
                                    System.gc();
                                    Log.d("Contacts result pushed to React Web completed");
                                }
                            });
                        }else{
                            mWebView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // No contact had a kept number or email, so the page gets the
                                    // CONTACT_EMPTY code and a null payload.
                                    String alias= ""+ContactResultCode.CONTACT_EMPTY.getCode();
                                    String result = "javascript:onDeviceAllContactMessageResponse('" + requestId + "',"+alias+",null);";
                                    mWebView.evaluateJavascript(result, null);
                                }
                            });
                        }
                    }
                }.start();
            }
        } catch (Exception e) {
            // Only exceptions thrown before the worker thread starts, such as during the
            // permission check, reach this handler. Errors inside run() happen later on the worker
            // thread.
            e.printStackTrace();
            Log.e("Contacts error:" + e.getMessage());
            mWebView.post(new Runnable() {
                public void run() {
                    String alias= ""+ContactResultCode.CONTACT_EXCEPTION.getCode();
                    String result = "javascript:onDeviceAllContactMessageResponse('" + requestId + "',"+alias+",null);";
                    mWebView.evaluateJavascript(result, null);
                }
            });
        }
    }

    /**
     * This method is used to get getAllDeviceContactsAndPhoneEmailHashIndex
     *
     * @param requestId String value representing request id
     */
    @JavascriptInterface
    public void getAllDeviceContactsAndPhoneEmailHashIndex(final String requestId) {
        try {
            // Reads the cached all-contacts document on a worker thread, then posts the reply to
            // the WebView.
            new Thread() {
                public void run() {
                    SharedPreferences genericPreferences = mContext.getSharedPreferences("GENERIC_PREFERENCES", Context.MODE_PRIVATE); // 0 - for private mode
                    // Before any all-contacts run has stored a document, this is null, and the
                    // page receives the string "null".
                    final String phoneEmailHashIndex = genericPreferences.getString("PHONE_EMAIL_HASH_INDEX", null);
                    mWebView.post(new Runnable() {
                        public void run() {
                            String result = "javascript:getAllDeviceContactsAndPhoneEmailHashIndexResponse('" + requestId + "',null,"+toJsStringLiteral(phoneEmailHashIndex)+");";
                            mWebView.evaluateJavascript(result, null);
                        }
                    });
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("getAllDeviceContactsAndPhoneEmailHashIndex error:" + e.getMessage());
            // Unlike the worker's reply, this fallback calls evaluateJavascript directly on the
            // calling thread without posting.
            String result1 = "javascript:getAllDeviceContactsAndPhoneEmailHashIndexResponse('" + requestId + "',"+ContactResultCode.CONTACT_PHONE_EMAIL_HASH_EXCEPTION.getCode()+",null);";
            mWebView.evaluateJavascript(result1, null);
        }
    }


    /**
     * Re-runs whichever flow was started last, using the active flag and the saved request id.
     * Neither value is checked here, so both must have been set by an earlier getAllContactList or
     * getDeviceContacts call.
     */
    public void getContactList() {
        if (!mContext.active) {
            getAllContactList(eventName);
        } else {
            getDeviceContacts(eventName);
        }
    }

    @JavascriptInterface
    public void getSyncLastUpdatedDate(final String requestId) {
        mWebView.post(new Runnable() {
            public void run() {
                // The stored date comes from the activity and is placed between single quotes as
                // the payload, with a null error code.
                String result = "javascript:getSyncLastUpdatedDateResponse('" + requestId + "',null,'" + mContext.getLastUpdatedDate() + "');";
                mWebView.evaluateJavascript(result, null);
            }
        });
    }

    @JavascriptInterface
    public void setSyncLastUpdatedDate(String syncDate) {
        // Passes the page's sync date to the activity for storage. getSyncLastUpdatedDate reads it
        // back.
        mContext.saveLastUpdatedDate(syncDate);
    }


    @JavascriptInterface
    public void getDeviceContactListHash(final String requestId) {
        mWebView.post(new Runnable() {
            public void run() {
                // Returns the contact list hash the page stored earlier through
                // setDeviceContactListHash, using the same single-quoted payload form.
                String result = "javascript:getDeviceContactListHashResponse('" + requestId + "',null,'" + mContext.getContactListHash() + "');";
                mWebView.evaluateJavascript(result, null);
            }
        });
    }

    @JavascriptInterface
    public void setDeviceContactListHash(String contactListHash) {
        // Stored by the activity, not in this class's preferences file.
        mContext.saveContactListHash(contactListHash);
    }

    @JavascriptInterface
    public void getPaymentToolkitVersionCode(final String requestId) {
        mWebView.post(new Runnable() {
            public void run() {
                // The version string is fixed in code, so it changes only when this line is
                // edited.
                String result = "javascript:getPaymentToolkitVersionCodeResponse('" + requestId + "',null,'3.4.2');";
                mWebView.evaluateJavascript(result, null);
            }
        });
    }

    @JavascriptInterface
    public void getContactPermissionCode(final String requestId) {
        mWebView.post(new Runnable() {
            public void run() {
                String result;
                // Three outcomes: granted, denied with never-ask-again set (permanent), or denied
                // otherwise (temporary). The code goes in the error-code slot, and this callback
                // has no payload argument.
                if (!mContext.hasContactPermission()) {
                    if (mContext.getNeverAskAgain()) {
                        result = "javascript:onContactPermissionCodeResponse('" + requestId + "'," + ContactResultCode.PERMISSION_PERMANENTLY_DENIED.getCode() + ");";
                    } else {
                        result = "javascript:onContactPermissionCodeResponse('" + requestId + "'," + ContactResultCode.PERMISSION_TEMPORARY_DENIED.getCode() + ");";
                    }
                } else {
                    result = "javascript:onContactPermissionCodeResponse('" + requestId + "'," + ContactResultCode.PERMISSION_ALLOWED.getCode() + ");";
                }
                mWebView.evaluateJavascript(result, null);
            }
        });
    }


    /**
     * This method is used to get device contact list.
     *
     * @param requestId String value representing request id
     */
    @JavascriptInterface
    public void getDeviceContacts(final String requestId) {
        try {
            // Setting active to true marks the single-pick flow. The later replies use
            // onDeviceContactMessageResponse and read the request id back from eventName.
            WebAppInterface.eventName = requestId;
            mContext.active = true;
            if (!mContext.hasContactPermission()) {
                // As in the all-contacts flow, nothing is posted to the page here. The picker is
                // opened only once permission is present.
                mContext.requestContactPermission();
            } else {
                fetchContacts();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Contacts error:" + e.getMessage());
            mWebView.post(new Runnable() {
                public void run() {
                    String alias= ""+ContactResultCode.CONTACT_EXCEPTION.getCode();
                    // The single-pick flow reports errors through onDeviceContactMessageResponse
                    // with CONTACT_EXCEPTION and a null payload.
                    String result = "javascript:onDeviceContactMessageResponse('" + requestId + "',"+alias+",null);";
                    mWebView.evaluateJavascript(result, null);
                }
            });
        }
    }


    /**
     * Receives the activity result of the contact picker. On RESULT_OK it reads the picked
     * contact's numbers, emails and name on a worker thread and posts one JSON object to the page.
     * Any other result code is reported as CONTACT_EMPTY.
     */
    public void onDeviceContactFetchActivityResult(final int reqCode, int resultCode, final Intent resultIntent) {
        // Check the request code matches the one we send in the Intent
        if (reqCode == READ_CONTACTS_PERMISSIONS_REQUEST) {
            // Process the contact
            if (resultCode == Activity.RESULT_OK) {
                try {
                    new Thread() {
                        public void run() {
                            ContentResolver contentResolver = mContext.getContentResolver();
                            // The query returns a cursor for
                            // data mapped to a contact URI
                            Uri contactUri = resultIntent.getData();
                            assert contactUri != null;
                            // Query the picked contact
                            Cursor cursor = contentResolver.query(contactUri, null,
                                    null, null, null);
                            // One Contact collects the data from every row the picked URI returns,
                            // so values from several rows would merge into a single object.
                            Contact contactData = new Contact();
                            if (cursor != null && cursor.getCount() > 0) {
                                while (cursor.moveToNext()) {
                                    String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                                    // Query the content provider for the phone numbers
                                    Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                            null,
                                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                                    + " = ?",
                                            new String[]{contactId}, null);
                                    if (phoneCursor != null && phoneCursor.getCount() > 0) {
                                        // The contact's HAS_PHONE_NUMBER is read once per contact
                                        // row and applies to all of its phone rows.
                                        int hasPhoneNumber = cursor.getInt(cursor.getColumnIndex(
                                                ContactsContract.Contacts.HAS_PHONE_NUMBER));
                                        while (phoneCursor.moveToNext()) {
                                            // Extract and save the main type phone number for the contact
                                            if (hasPhoneNumber > 0) {
                                                if (phoneCursor.getInt(phoneCursor.getColumnIndex(
                                                        ContactsContract.CommonDataKinds.Phone.TYPE)) == 2) {
                                                    String contactNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                                                    if (contactNumber != null) {
                                                        if (contactData.getPhoneNumbers() == null) {
                                                            contactData.setPhoneNumbers(new ArrayList<String>());
                                                        }
                                                        if (phoneCursor.getInt(phoneCursor.getColumnIndex(
                                                                ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY)) > 0) {
                                                            // As in the all-contacts flow, only TYPE 2 rows are
                                                            // kept, and a super-primary number goes to index 0.
                                                            contactData.getPhoneNumbers().add(0,contactNumber);
                                                        } else {
                                                            contactData.getPhoneNumbers().add(contactNumber);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (phoneCursor != null) phoneCursor.close();
                                    Cursor emailCursor = contentResolver.query(
                                            ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                                            new String[]{contactId}, null);
                                    if (emailCursor != null && emailCursor.getCount() > 0) {
                                        while (emailCursor.moveToNext()) {
                                            String emailAddress = emailCursor.getString(emailCursor.getColumnIndex(
                                                    ContactsContract.CommonDataKinds.Email.DATA));
                                            if (emailAddress != null) {
                                                if (contactData.getEmailAddresses() == null) {
                                                    contactData.setEmailAddresses(new ArrayList<String>());
                                                }
                                                contactData.getEmailAddresses().add(emailAddress);
                                            }
                                        }
                                    }
                                    if (emailCursor != null) emailCursor.close();
                                    // Same structured-name query as the all-contacts flow. Here it
                                    // runs for the picked contact even when no number or email was
                                    // found.
                                    String contactWhereClause = ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.CONTACT_ID + " = " + contactId;
                                    String contactWhereParams[] = new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
                                    Cursor nameCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null,
                                            contactWhereClause, contactWhereParams, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
                                    if (nameCursor != null && nameCursor.getCount() > 0) {
                                        while (nameCursor.moveToNext()) {
                                            // Later name rows overwrite earlier ones, so the last
                                            // row in GIVEN_NAME order sets both names.
                                            contactData.setFirstName(nameCursor.getString(nameCursor.getColumnIndex("data2")));
                                            contactData.setLastName(nameCursor.getString(nameCursor.getColumnIndex("data3")));
                                        }
                                    }
                                    if (nameCursor != null) nameCursor.close();
                                }
                            }else{
                                mWebView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        String alias= ""+ContactResultCode.CONTACT_EMPTY.getCode();
                                        // Replies in this method use the static eventName rather
                                        // than a parameter, since the picker result does not carry
                                        // the request id.
                                        String result = "javascript:onDeviceContactMessageResponse('" + eventName + "',"+alias+",null);";
                                        mWebView.evaluateJavascript(result, null);
                                    }
                                });
                            }
                            if (cursor != null) cursor.close();
                            // Execution continues after the empty-cursor case above. The JSON is
                            // built from whatever contactData holds.
                            Gson gson = new Gson();
                            StringBuilder contactJson = new StringBuilder();

                            contactJson.append(gson.toJson(contactData));
                            Log.d("Contacts :" + contactJson);

                            if (contactJson.length() > 0) {

                                // Unlike the all-contacts flow, an empty string also counts as
                                // missing here. Any missing name or list is appended with an empty
                                // default, using the same trim-the-brace method, so the page
                                // always receives firstName, lastName, phoneNumbers and
                                // emailAddresses.
                                if (contactData.getFirstName() == null || contactData.getFirstName().length() == 0) {
                                    contactJson.replace(0, contactJson.length(), contactJson.substring(0, contactJson.lastIndexOf("}"))).append(",\"firstName\":\"\"}");
                                }
                                if (contactData.getLastName() == null || contactData.getLastName().length() == 0) {
                                    contactJson.replace(0, contactJson.length(), contactJson.substring(0, contactJson.lastIndexOf("}"))).append(",\"lastName\":\"\"}");
                                }

                                if (contactData.getPhoneNumbers() == null || contactData.getPhoneNumbers().size() == 0) {
                                    contactJson.replace(0, contactJson.length(), contactJson.substring(0, contactJson.lastIndexOf("}"))).append(",\"phoneNumbers\":[]}");
                                }

                                if (contactData.getEmailAddresses() == null || contactData.getEmailAddresses().size() == 0) {
                                    contactJson.replace(0, contactJson.length(), contactJson.substring(0, contactJson.lastIndexOf("}"))).append(",\"emailAddresses\":[]}");
                                }
                                Log.d("Contacts Optimized:" + contactJson);

                                if (contactJson.length() > 0) {
                                    mWebView.post(new Runnable() {
                                        public void run() {
                                            // Success reply: null error code, plus the contact
                                            // object as an escaped string literal.
                                            String result = "javascript:onDeviceContactMessageResponse('" + eventName + "',null," + toJsStringLiteral(contactJson.toString()) + ");";
                                            mWebView.evaluateJavascript(result, null);
                                        }
                                    });
                                }else{
                                    mWebView.post(new Runnable() {
                                        public void run() {
                                            String alias= ""+ContactResultCode.CONTACT_EMPTY.getCode();
                                            String result = "javascript:onDeviceContactMessageResponse('" + eventName + "',"+alias+",null);";
                                            mWebView.evaluateJavascript(result, null);
                                        }
                                    });
                                }
                            }
                        }
                    }.start();
                } catch (Exception e) {
                    // This handler only sees failures in creating or starting the worker thread.
                    // Errors inside run() are not routed here.
                    e.printStackTrace();
                    Log.e("Contacts error:" + e.getMessage());
                    mWebView.post(new Runnable() {
                        public void run() {

                            String alias= ""+ContactResultCode.CONTACT_EXCEPTION.getCode();
                            String result = "javascript:onDeviceContactMessageResponse('" + eventName + "',"+alias+",null);";
                            mWebView.evaluateJavascript(result, null);
                        }
                    });
                }
            } else {
                // Any result other than RESULT_OK, such as a cancelled pick, is reported to the
                // page as CONTACT_EMPTY.
                mWebView.post(new Runnable() {
                    public void run() {
                        String result = "javascript:onDeviceContactMessageResponse('" + eventName + "'," + ContactResultCode.CONTACT_EMPTY.getCode() + ",null);";
                        mWebView.evaluateJavascript(result, null);
                    }
                });
            }
        }
    }


    /**
     * This method is used to get device contact exception message.
     */
    public void returnContactException() {
        // Sends CONTACT_EXCEPTION to the callback of whichever flow last set the active flag,
        // tagged with the saved request id.
        mWebView.post(new Runnable() {
            public void run() {
                String result;
                if (!mContext.active) {
                    result = "javascript:onDeviceAllContactMessageResponse('" + eventName + "'," +ContactResultCode.CONTACT_EXCEPTION.getCode() + ",null);";

                } else {
                    // The call has a space between the function name and its argument list, which
                    // JavaScript accepts.
                    result = "javascript:onDeviceContactMessageResponse " + "('" + eventName + "'," +ContactResultCode.CONTACT_EXCEPTION.getCode()  + ",null);";
                }
                mWebView.evaluateJavascript(result, null);
            }
        });
    }

    /**
     * This method is used to get device contact permission denied.
     */

    public void returnPermissionDeniedException() {
        // Reports a denied permission to the active flow's callback. PERMISSION_PERMANENTLY_DENIED
        // is sent when never-ask-again is set, and PERMISSION_TEMPORARY_DENIED otherwise.
        mWebView.post(new Runnable() {
            public void run() {
                String result;
                String callbackPrefix;
                if (mContext.getNeverAskAgain()) {
                    if (!mContext.active) {
                        callbackPrefix = "javascript:onDeviceAllContactMessageResponse('";
                    } else {
                        callbackPrefix = "javascript:onDeviceContactMessageResponse ('";
                    }

                    // Joined as prefix, request id, closing quote and comma, then the code. For
                    // example, the result is
                    // onDeviceAllContactMessageResponse('<id>',<code>,null);.
                    result = callbackPrefix + eventName + "',"+ ContactResultCode.PERMISSION_PERMANENTLY_DENIED.getCode() +",null);";
                } else {

                    if (!mContext.active) {
                        callbackPrefix = "javascript:onDeviceAllContactMessageResponse('";
                    } else {
                        callbackPrefix = "javascript:onDeviceContactMessageResponse ('";
                    }
                    result = callbackPrefix + eventName + "',"+ ContactResultCode.PERMISSION_TEMPORARY_DENIED.getCode() +",null);";
                }
                mWebView.evaluateJavascript(result, null);
            }
        });
    }

    @JavascriptInterface
    public void successCallback() {
      // Unlike cancel and failure, success notifies the embedder but leaves the activity open.
      callBackInterface.onSuccess();
        Log.d("Success  Callback");
    }

    @JavascriptInterface
    public void setProcessedContacts(final String requestId, final String processedContacts) {

        // The page-supplied text is stored on a worker thread. The success code is posted only
        // after commit returns.
        try {
            new Thread() {
                public void run() {

                    SharedPreferences genericPreferences = mContext.getSharedPreferences("GENERIC_PREFERENCES", Context.MODE_PRIVATE); // 0 - for private mode
                    SharedPreferences.Editor editor = genericPreferences.edit();
                    // Stored exactly as received under PROCESSED_CONTACTS, replacing any earlier
                    // value. getProcessedContacts returns it later.
                    editor.putString("PROCESSED_CONTACTS", processedContacts);
                    editor.commit();

                    mWebView.post(new Runnable() {
                        public void run() {
                            // The reply carries only a status code. Even a null processedContacts
                            // gets the success code.
                            String result = "javascript:setProcessedContactsResponse('" + requestId + "',"+ContactResultCode.PROCESSED_CONTACT_SUCCESS.getCode()+");";
                            mWebView.evaluateJavascript(result, null);
                        }
                    });
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("setProcessedContactsResponse error:" + e.getMessage());
            // As in the other fallbacks, this reply is evaluated directly on the calling thread
            // rather than posted to the WebView.
            String result = "javascript:setProcessedContactsResponse('" + requestId + "'," + ContactResultCode.PROCESSED_CONTACT_EXCEPTION.getCode() + ");";
            mWebView.evaluateJavascript(result, null);
        }
    }

    @JavascriptInterface
    public void getProcessedContacts(final String requestId) {
        try {
            new Thread() {
                public void run() {
                    SharedPreferences genericPreferences = mContext.getSharedPreferences("GENERIC_PREFERENCES", Context.MODE_PRIVATE); // 0 - for private mode
                    // Null until setProcessedContacts has stored something. In that case
                    // toJsStringLiteral sends the string "null".
                    final String processedContacts = genericPreferences.getString("PROCESSED_CONTACTS", null);
                    mWebView.post(new Runnable() {
                        public void run() {
                            String result = "javascript:getProcessedContactsResponse('" + requestId + "',null," + toJsStringLiteral(processedContacts) + ");";
                            mWebView.evaluateJavascript(result, null);
                        }
                    });
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("getProcessedContactsResponse error:" + e.getMessage());
            // The error reply has the same three-argument shape as a success reply, with the code
            // in the middle and a null payload.
            String result1 = "javascript:getProcessedContactsResponse('" + requestId + "',"+ ContactResultCode.PROCESSED_CONTACT_EXCEPTION.getCode() +",null);";
            mWebView.evaluateJavascript(result1, null);
        }
    }
}
