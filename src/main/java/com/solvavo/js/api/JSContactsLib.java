/*
 * Bridges a script VM's contact calls to KonyContactsAPI. execute picks an add, find, delete or
 * get branch by the interned method name. It turns LuaTable arguments into the Hashtable, Vector
 * and HashMap shapes the API takes, and turns the API's HashMap results back into LuaTables.
 * populateContactTable is the shared step: it fetches one contact's details by the id already
 * stored in a table and copies them into that table, and the add, find and get branches all use
 * it. Every key, method name, log tag and the namespace is built at run time by StringDecoder from
 * XorKeyProvider values, and a runtime permission request runs before any branch.
 */
package com.solvavo.js.api;

import android.content.Context;
import android.net.Uri;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.contacts.KonyContactsAPI;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.permissions.RuntimePermissions;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * This class implement Contacts object with some operations on contacts
 */
public class JSContactsLib extends JSLibrary{

    /**
     * Five strings decoded once, when the class loads, by the static initializer below; being
     * static final, each must be assigned exactly once there.
     */
    private static final String lookupKeyOne;
    private static final String lookupKeyTwo;
    private static final String lookupKeyThree;
    private static final String lookupKeyFour;
    private static final String lookupKeyFive;
    public Object sharedState = null;
    /**
     * Context handed in at construction; the branches in execute instead take their context and
     * content resolver from KonyMain.getActContext().
     */
    private Context context;

    static {
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
        // Each decode call builds its char arguments by XORing a provider key with a fixed
        // constant, and each constant is paired with one provider, so changing either side changes
        // the decoded string.
        lookupKeyOne = StringDecoder.decode("",
                (char)(XorKeyProviderC.key() ^ 0x3fb23255),
                (char)(XorKeyProviderB.key() ^ 0xa086883e));
        lookupKeyTwo = StringDecoder.decode("",
                (char)(XorKeyProviderB.key() ^ 0xa08688d2),
                (char)(XorKeyProviderD.key() ^ 0xb718d4ae));
        lookupKeyThree = StringDecoder.decode("",
                (char)(XorKeyProviderD.key() ^ 0xb718d407),
                (char)(XorKeyProviderA.key() ^ 0xaad33b2c));
        lookupKeyFour = StringDecoder.decode("",
                (char)(XorKeyProviderC.key() ^ 0x3fb2322e),
                (char)(XorKeyProviderC.key() ^ 0x3fb232b1));
        // decodeAlt takes three char arguments where decode takes two.
        lookupKeyFive = StringDecoder.decodeAlt("",
                (char)(XorKeyProviderB.key() ^ 0xa08688c4),
                (char)(XorKeyProviderB.key() ^ 0xa0868891),
                (char)(XorKeyProviderB.key() ^ 0xa0868838));
    }

    /**
     * Stores the context only; no API setup happens here, so the add, find and delete branches in
     * execute configure KonyContactsAPI on each call.
     */
    public JSContactsLib(Context context){
        this.context = context;
    }
    
    /**
     * Fills contact in place with the details of the contact whose id it already holds. attribs
     * selects the lookup: null requests every detail through getContactDetails, and a table is
     * passed through to getFilteredContactDetails. Three scalar entries are always written, even
     * as null. Each list-valued entry becomes an array of tables, one per HashMap, holding two to
     * six keys depending on the section, and it is left unset when details lacks it, as is the
     * image.
     */
    private void populateContactTable(LuaTable contact, LuaTable attribs) {
        
        KonyContactsAPI contactsAPI = KonyContactsAPI.getAPI();
        // When the id entry is LuaNil.nil, nothing is fetched and contact is left unchanged.
        Object id = contact.getTable(StringDecoder.decode("", (char)(XorKeyProviderC.key() ^ 0x3fb232dc), (char)(XorKeyProviderA.key() ^ 0xaad33b29)));
        
        if(id == LuaNil.nil){
            return;
        }
        
        // Any non-nil id must be a String; a number or table here throws ClassCastException.
        String contactId = (String)id;
        
        HashMap<String, Object> details;
        
        if(attribs == null){
            details = contactsAPI.getContactDetails(contactId);
        }else{
            details = contactsAPI.getFilteredContactDetails(contactId, attribs);
        }
        // Two entries are copied straight across; if details lacks a key, get returns null and
        // that null is what gets stored.
        contact.setTable(StringDecoder.decodeAlt("", (char)(XorKeyProviderB.key() ^ 0xa0868888), (char)(XorKeyProviderA.key() ^ 0xaad33bfb), (char)(XorKeyProviderC.key() ^ 0x3fb232b2)), details.get(StringDecoder.decodeAlt("", (char)(XorKeyProviderC.key() ^ 0x3fb23275), (char)(XorKeyProviderB.key() ^ 0xa08688f5), (char)(XorKeyProviderC.key() ^ 0x3fb232b6))));
        contact.setTable(StringDecoder.decodeAlt("", (char)(XorKeyProviderD.key() ^ 0xb718d495), (char)(XorKeyProviderA.key() ^ 0xaad33bad), (char)(XorKeyProviderD.key() ^ 0xb718d4af)), details.get(StringDecoder.decode("", (char)(XorKeyProviderD.key() ^ 0xb718d4df), (char)(XorKeyProviderD.key() ^ 0xb718d4a9))));
        
        // The key the name is written under and the details key it is read from both depend on the
        // runtime API level. Below 8300 the first pair is decoded, and at 8300 or above the
        // second. For example, level 8200 takes the first branch and level 8300 the second.
        String displayName = null;
        String phoneticName = null;
        if (KonyMain.konyAPILevel < 8300) {
            displayName = StringDecoder.decodeAlt("", (char)(XorKeyProviderA.key() ^ 0xaad33b5f), (char)(XorKeyProviderD.key() ^ 0xb718d466), (char)(XorKeyProviderC.key() ^ 0x3fb232b2));
            phoneticName = StringDecoder.decodeAlt("", (char)(XorKeyProviderA.key() ^ 0xaad33b72), (char)(XorKeyProviderB.key() ^ 0xa08688c8), (char)(XorKeyProviderC.key() ^ 0x3fb232b3));
        }
        else {
            displayName = StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33bcf), (char)(XorKeyProviderC.key() ^ 0x3fb232ba));
            phoneticName = StringDecoder.decode("", (char)(XorKeyProviderC.key() ^ 0x3fb232f1), (char)(XorKeyProviderD.key() ^ 0xb718d4ad));
        }
        contact.setTable(displayName, details.get(phoneticName));
        
        // Each list section follows one pattern. It fetches a list of string maps from details,
        // skips the section when the list is absent, and otherwise builds one table per map
        // holding only the keys read there, then attaches the array to contact. The emailAttribs
        // variable is reused for every section whatever its content.
        ArrayList<HashMap<String, String>> emailAttribs = (ArrayList<HashMap<String, String>>)details.get(StringDecoder.decode("", (char)(XorKeyProviderC.key() ^ 0x3fb232c5), (char)(XorKeyProviderC.key() ^ 0x3fb232b5)));
        if(emailAttribs != null){
            // An empty list still produces an empty array table and attaches it to contact.
            LuaTable emailArray = new LuaTable(emailAttribs.size(), 0, true);
            for (int i = 0; i < emailAttribs.size(); i++) {
                HashMap<String, String> temp = emailAttribs.get(i);
                // Only the two keys read below are copied; any other keys in the map are dropped,
                // and a key the map lacks yields null, which is then stored.
                LuaTable tempT = new LuaTable(0, temp.size(), 1.0f, true);
                String emailType = temp.get(StringDecoder.decodeAlt("", (char)(XorKeyProviderB.key() ^ 0xa08688e4), (char)(XorKeyProviderA.key() ^ 0xaad33b4f), (char)(XorKeyProviderA.key() ^ 0xaad33b2a)));
                tempT.setTable(StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa0868858), (char)(XorKeyProviderD.key() ^ 0xb718d4ab)), emailType);
                String emailAdress = temp.get(StringDecoder.decodeAlt("", (char)(XorKeyProviderD.key() ^ 0xb718d476), (char)(XorKeyProviderB.key() ^ 0xa0868854), (char)(XorKeyProviderA.key() ^ 0xaad33b29)));
                tempT.setTable(StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa086881a), (char)(XorKeyProviderB.key() ^ 0xa0868838)), emailAdress);
                emailArray.add(tempT);
            }
            contact.setTable(StringDecoder.decodeAlt("", (char)(XorKeyProviderA.key() ^ 0xaad33b13), (char)(XorKeyProviderD.key() ^ 0xb718d4be), (char)(XorKeyProviderD.key() ^ 0xb718d4ae)), emailArray);
        }
        
        // Second list section, read into the same variable; each element keeps the two values read
        // into phoneType and phoneNumber.
        emailAttribs = (ArrayList<HashMap<String, String>>)details.get(StringDecoder.decodeAlt("", (char)(XorKeyProviderD.key() ^ 0xb718d45b), (char)(XorKeyProviderB.key() ^ 0xa08688f6), (char)(XorKeyProviderC.key() ^ 0x3fb232b1)));
        if(emailAttribs != null){
            LuaTable emailArray = new LuaTable(emailAttribs.size(), 0, true);
            for (int i = 0; i < emailAttribs.size(); i++) {
                HashMap<String, String> temp = emailAttribs.get(i);
                LuaTable tempT = new LuaTable(0, temp.size(), 1.0f, true);
                String phoneType = temp.get(StringDecoder.decodeAlt("", (char)(XorKeyProviderD.key() ^ 0xb718d411), (char)(XorKeyProviderD.key() ^ 0xb718d49b), (char)(XorKeyProviderB.key() ^ 0xa0868838)));
                tempT.setTable(StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa086882e), (char)(XorKeyProviderB.key() ^ 0xa0868833)), phoneType);
                String phoneNumber = temp.get(StringDecoder.decodeAlt("", (char)(XorKeyProviderD.key() ^ 0xb718d430), (char)(XorKeyProviderB.key() ^ 0xa0868801), (char)(XorKeyProviderA.key() ^ 0xaad33b29)));
                tempT.setTable(StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa086887d), (char)(XorKeyProviderB.key() ^ 0xa0868838)), phoneNumber);
                emailArray.add(tempT);
            }
            contact.setTable(StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33bfe), (char)(XorKeyProviderB.key() ^ 0xa086883a)), emailArray);
        }
        
        // Third section, keeping six keys per element; the repeated emailAttribs.get(i) calls
        // return the same map already held in temp.
        emailAttribs = (ArrayList<HashMap<String, String>>)details.get(StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33b65), (char)(XorKeyProviderD.key() ^ 0xb718d4ad)));
        if(emailAttribs != null){
            LuaTable emailArray = new LuaTable(emailAttribs.size(), 0, true);
            for (int i = 0; i < emailAttribs.size(); i++) {
                HashMap<String, String> temp = emailAttribs.get(i);
                LuaTable tempT = new LuaTable(0, temp.size(), 1.0f, true);
                String emailType = temp.get(StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33b59), (char)(XorKeyProviderD.key() ^ 0xb718d4aa)));
                tempT.setTable(StringDecoder.decodeAlt("", (char)(XorKeyProviderC.key() ^ 0x3fb232bb), (char)(XorKeyProviderB.key() ^ 0xa08688b3), (char)(XorKeyProviderC.key() ^ 0x3fb232b0)), emailType);
                String streetAddress = ((HashMap<String, String>)(emailAttribs.get(i))).get(StringDecoder.decodeAlt("", (char)(XorKeyProviderD.key() ^ 0xb718d456), (char)(XorKeyProviderA.key() ^ 0xaad33b96), (char)(XorKeyProviderC.key() ^ 0x3fb232b1)));
                tempT.setTable(StringDecoder.decode("", (char)(XorKeyProviderD.key() ^ 0xb718d4dc), (char)(XorKeyProviderC.key() ^ 0x3fb232b5)), streetAddress);
                String city = ((HashMap<String, String>)(emailAttribs.get(i))).get(StringDecoder.decodeAlt("", (char)(XorKeyProviderC.key() ^ 0x3fb2324a), (char)(XorKeyProviderA.key() ^ 0xaad33bc9), (char)(XorKeyProviderB.key() ^ 0xa086883a)));
                tempT.setTable(StringDecoder.decodeAlt("", (char)(XorKeyProviderC.key() ^ 0x3fb23222), (char)(XorKeyProviderD.key() ^ 0xb718d487), (char)(XorKeyProviderD.key() ^ 0xb718d4ab)), city);
                String state = ((HashMap<String, String>)(emailAttribs.get(i))).get(StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa086881a), (char)(XorKeyProviderA.key() ^ 0xaad33b2c)));
                tempT.setTable(StringDecoder.decode("", (char)(XorKeyProviderC.key() ^ 0x3fb232fb), (char)(XorKeyProviderB.key() ^ 0xa0868833)), state);
                String postalCode = ((HashMap<String, String>)(emailAttribs.get(i))).get(StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33b85), (char)(XorKeyProviderB.key() ^ 0xa086883e)));
                tempT.setTable(StringDecoder.decode("", (char)(XorKeyProviderC.key() ^ 0x3fb232ca), (char)(XorKeyProviderA.key() ^ 0xaad33b2c)), postalCode);
                String countryCode = ((HashMap<String, String>)(emailAttribs.get(i))).get(StringDecoder.decodeAlt("", (char)(XorKeyProviderA.key() ^ 0xaad33b10), (char)(XorKeyProviderD.key() ^ 0xb718d4ab), (char)(XorKeyProviderC.key() ^ 0x3fb232b5)));
                tempT.setTable(StringDecoder.decodeAlt("", (char)(XorKeyProviderB.key() ^ 0xa0868886), (char)(XorKeyProviderD.key() ^ 0xb718d4f0), (char)(XorKeyProviderB.key() ^ 0xa086883f)), countryCode);
                String formattedAddress = ((HashMap<String, String>)(emailAttribs.get(i))).get(StringDecoder.decodeAlt("", (char)(XorKeyProviderB.key() ^ 0xa0868849), (char)(XorKeyProviderD.key() ^ 0xb718d4d9), (char)(XorKeyProviderD.key() ^ 0xb718d4ad)));
                tempT.setTable(StringDecoder.decode("", (char)(XorKeyProviderC.key() ^ 0x3fb23248), (char)(XorKeyProviderB.key() ^ 0xa086883d)), formattedAddress);
                emailArray.add(tempT);
            }
            contact.setTable(StringDecoder.decode("", (char)(XorKeyProviderC.key() ^ 0x3fb232fb), (char)(XorKeyProviderB.key() ^ 0xa086883d)), emailArray);
        }
        
        // Fourth section, keeping three keys per element and collected in addrArray.
        emailAttribs = (ArrayList<HashMap<String, String>>)details.get(StringDecoder.decodeAlt("", (char)(XorKeyProviderA.key() ^ 0xaad33b16), (char)(XorKeyProviderB.key() ^ 0xa086887c), (char)(XorKeyProviderC.key() ^ 0x3fb232b2)));
        if(emailAttribs != null){
            LuaTable addrArray = new LuaTable(emailAttribs.size(), 0, true);
            for (int i = 0; i < emailAttribs.size(); i++) {
                HashMap<String, String> temp = emailAttribs.get(i);
                LuaTable tempT = new LuaTable(0, temp.size(), 1.0f, true);
                String type = temp.get(StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33ba4), (char)(XorKeyProviderB.key() ^ 0xa0868838)));
                tempT.setTable(StringDecoder.decodeAlt("", (char)(XorKeyProviderD.key() ^ 0xb718d4e1), (char)(XorKeyProviderB.key() ^ 0xa08688a7), (char)(XorKeyProviderB.key() ^ 0xa086883b)), type);
                String instanceMessageLabel = temp.get(StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33b56), (char)(XorKeyProviderA.key() ^ 0xaad33b21)));
                tempT.setTable(StringDecoder.decodeAlt("", (char)(XorKeyProviderB.key() ^ 0xa086887e), (char)(XorKeyProviderA.key() ^ 0xaad33b90), (char)(XorKeyProviderB.key() ^ 0xa0868839)), instanceMessageLabel);
                String instanceMessageAdress = temp.get(StringDecoder.decode("", (char)(XorKeyProviderD.key() ^ 0xb718d416), (char)(XorKeyProviderC.key() ^ 0x3fb232b5)));
                tempT.setTable(StringDecoder.decodeAlt("", (char)(XorKeyProviderA.key() ^ 0xaad33bb6), (char)(XorKeyProviderA.key() ^ 0xaad33bc3), (char)(XorKeyProviderA.key() ^ 0xaad33b2f)), instanceMessageAdress);
                addrArray.add(tempT);
            }
            contact.setTable(StringDecoder.decodeAlt("", (char)(XorKeyProviderA.key() ^ 0xaad33bf7), (char)(XorKeyProviderB.key() ^ 0xa0868876), (char)(XorKeyProviderC.key() ^ 0x3fb232b5)), addrArray);
        }
        
        // The image entry is a URI string. When present, its bytes are read through RawBytes and
        // passed as the single constructor argument to KonyJSVM.createJSObject, and the resulting
        // VM object is stored on contact.
        String imagePath = (String)details.get(StringDecoder.decodeAlt("", (char)(XorKeyProviderA.key() ^ 0xaad33b87), (char)(XorKeyProviderB.key() ^ 0xa08688de), (char)(XorKeyProviderB.key() ^ 0xa086883d)));
        if(imagePath != null){
            RawBytes raw = new RawBytes(Uri.parse(imagePath), 0L);
            contact.setTable(StringDecoder.decodeAlt("", (char)(XorKeyProviderD.key() ^ 0xb718d496), (char)(0xa0868876 ^ XorKeyProviderB.key()), (char)(XorKeyProviderA.key() ^ 0xaad33b2b)), KonyJSVM.createJSObject(StringDecoder.decodeAlt("", (char)(XorKeyProviderD.key() ^ 0xb718d45b), (char)(XorKeyProviderB.key() ^ 0xa08688ed), (char)(XorKeyProviderC.key() ^ 0x3fb232b1)), new Object[]{raw.getData()}));
        }
         
        // Last section, keeping two keys per element and collected in notesArray.
        emailAttribs = (ArrayList<HashMap<String, String>>)details.get(StringDecoder.decodeAlt("", (char)(XorKeyProviderA.key() ^ 0xaad33bde), (char)(XorKeyProviderD.key() ^ 0xb718d440), (char)(XorKeyProviderA.key() ^ 0xaad33b2d)));
        if(emailAttribs != null){
            LuaTable notesArray = new LuaTable(emailAttribs.size(), 0, true);
            for (int i = 0; i < emailAttribs.size(); i++) {
                HashMap<String, String> temp = emailAttribs.get(i);
                LuaTable tempT = new LuaTable(0, temp.size(), 1.0f, true);
                String noteType = temp.get(StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33bd7), (char)(XorKeyProviderD.key() ^ 0xb718d4ab)));
                tempT.setTable(StringDecoder.decodeAlt("", (char)(XorKeyProviderD.key() ^ 0xb718d4d3), (char)(XorKeyProviderA.key() ^ 0xaad33b63), (char)(XorKeyProviderB.key() ^ 0xa086883e)), noteType);
                String note = temp.get(StringDecoder.decodeAlt("", (char)(XorKeyProviderC.key() ^ 0x3fb23298), (char)(XorKeyProviderA.key() ^ 0xaad33bdd), (char)(XorKeyProviderA.key() ^ 0xaad33b2f)));
                tempT.setTable(StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa08688cd), (char)(XorKeyProviderA.key() ^ 0xaad33b29)), note);
                notesArray.add(tempT);
            }
            contact.setTable(StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33b43), (char)(XorKeyProviderB.key() ^ 0xa086883d)), notesArray);
        }
    }

    /**
     * All class should have execute function, to execute the method called from js files.
     */
    @Override
    public Object[] execute(String methodName, Object[] params) {
        // Returns a one-element array from the add, find and get branches, and from delete on
        // success; an unrecognised name falls through and returns null, as does a failed delete.
        Object[] result = null;
        // Every branch reads params[0], so a missing array, an empty array or a nil first argument
        // returns null before the permission request or any logging.
        if(params == null || params.length == 0 || params[0] == LuaNil.nil){
            return null;
        }
        
        // The permission request runs synchronously before dispatch, so every branch runs after it
        // has returned.
        RuntimePermissions.handlePermissionsSync(24, StringDecoder.decodeAlt("", (char)(XorKeyProviderB.key() ^ 0xa0868879), (char)(XorKeyProviderA.key() ^ 0xaad33bc1), (char)(XorKeyProviderD.key() ^ 0xb718d4ad)));
        
        // The branches compare with ==, which matches only the same String instance. Interning
        // makes methodName the canonical instance, so a match also needs the decoded name to be
        // that canonical instance.
        methodName = methodName.intern();
        
        /*
         * Start of Contacts Api
         */
        if ( methodName == StringDecoder.decodeAlt("", (char)(XorKeyProviderC.key() ^ 0x3fb23284), (char)(XorKeyProviderB.key() ^ 0xa08688f3), (char)(XorKeyProviderB.key() ^ 0xa086883a)) ){ /*ADD Contact*/
            
            // Add branch. It logs entry, points the API at the current activity context and its
            // content resolver, then builds a Hashtable of the supplied fields. setContext and
            // setCr must come before addContact and populateContactTable use the API.
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeAlt("", (char)(XorKeyProviderB.key() ^ 0xa08688ed), (char)(XorKeyProviderC.key() ^ 0x3fb232ba), (char)(XorKeyProviderC.key() ^ 0x3fb232b0)), StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa086881c), (char)(XorKeyProviderA.key() ^ 0xaad33b2c)));
            KonyContactsAPI contactsAPI = KonyContactsAPI.getAPI();
            contactsAPI.setContext(KonyMain.getActContext());
            contactsAPI.setCr(KonyMain.getActContext().getContentResolver());
            // Hashtable throws on a null value; the LuaNil.nil checks below keep absent fields out
            // of it rather than storing placeholders.
            Hashtable attribs = new Hashtable<>();
            LuaTable contactAttributes = (LuaTable)params[0];
             
            Object firstName = contactAttributes.getTable(StringDecoder.decodeAlt("", (char)(XorKeyProviderA.key() ^ 0xaad33b1b), (char)(XorKeyProviderB.key() ^ 0xa08688a6), (char)(XorKeyProviderB.key() ^ 0xa086883d)));
            Object lastName = contactAttributes.getTable(StringDecoder.decodeAlt("", (char)(XorKeyProviderA.key() ^ 0xaad33bde), (char)(XorKeyProviderC.key() ^ 0x3fb23290), (char)(XorKeyProviderA.key() ^ 0xaad33b2d)));
            
            if(firstName != LuaNil.nil){
                attribs.put(StringDecoder.decodeAlt("", (char)(XorKeyProviderB.key() ^ 0xa086887d), (char)(0xa08688f3 ^ XorKeyProviderB.key()), (char)(XorKeyProviderA.key() ^ 0xaad33b28)), firstName);
            }            
            if(lastName != LuaNil.nil){
                attribs.put(StringDecoder.decode("", (char)(XorKeyProviderC.key() ^ 0x3fb2323b), (char)(XorKeyProviderC.key() ^ 0x3fb232b2)), lastName);
            }
            
            // Each list field is a LuaTable whose array part holds LuaTable elements. Only each
            // element's hash part, map, is passed on, so the API receives a Vector of maps; for
            // example, two phone tables yield a Vector of two maps. An element that is not a
            // LuaTable throws ClassCastException.
            Object phones = contactAttributes.getTable(StringDecoder.decodeAlt("", (char)(XorKeyProviderC.key() ^ 0x3fb23292), (char)(XorKeyProviderA.key() ^ 0xaad33bc3), (char)(XorKeyProviderA.key() ^ 0xaad33b2e)));
            if(phones != LuaNil.nil){
                Vector list = ((LuaTable)phones).list;
                Vector phoneAttribs = new Vector<>();
               
                for (int i = 0; i < list.size(); i++) {
                    phoneAttribs.add(((LuaTable)list.get(i)).map);
                }
                attribs.put(StringDecoder.decodeAlt("", (char)(XorKeyProviderA.key() ^ 0xaad33b9b), (char)(XorKeyProviderB.key() ^ 0xa08688af), (char)(XorKeyProviderC.key() ^ 0x3fb232b5)), phoneAttribs);
            }
            
            // Same conversion as for phones, applied to a different field.
            Object emailArray = contactAttributes.getTable(StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa08688de), (char)(XorKeyProviderA.key() ^ 0xaad33b2d)));
            if(emailArray != LuaNil.nil){
                Vector list = ((LuaTable)emailArray).list;
                Vector emailAttribs = new Vector<>();
                
                for (int i = 0; i < list.size(); i++) {
                    emailAttribs.add(((LuaTable)list.get(i)).map);
                }
                attribs.put(StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33b8f), (char)(XorKeyProviderD.key() ^ 0xb718d4a8)), emailAttribs);
            }
            
            // Same conversion as for phones, applied to a different field.
            Object urls = contactAttributes.getTable(StringDecoder.decodeAlt("", (char)(XorKeyProviderC.key() ^ 0x3fb232c2), (char)(XorKeyProviderC.key() ^ 0x3fb232ff), (char)(XorKeyProviderC.key() ^ 0x3fb232b4)));
            if(urls != LuaNil.nil){
                Vector list = ((LuaTable)urls).list;
                Vector urlAttribs = new Vector<>();
                
                for (int i = 0; i < list.size(); i++) {
                    urlAttribs.add(((LuaTable)list.get(i)).map);
                }
                attribs.put(StringDecoder.decode("", (char)(XorKeyProviderD.key() ^ 0xb718d4dc), (char)(XorKeyProviderC.key() ^ 0x3fb232b0)), urlAttribs);
            }
            
            // Same conversion as for phones, applied to a different field.
            Object instantMessages = contactAttributes.getTable(StringDecoder.decodeAlt("", (char)(XorKeyProviderD.key() ^ 0xb718d40c), (char)(XorKeyProviderB.key() ^ 0xa08688c7), (char)(XorKeyProviderC.key() ^ 0x3fb232b1)));
            if(instantMessages != LuaNil.nil){
                Vector list = ((LuaTable)instantMessages).list;
                Vector imAttribs = new Vector<>();
               
                for (int i = 0; i < list.size(); i++) {
                    imAttribs.add(((LuaTable)list.get(i)).map);
                }
                attribs.put(StringDecoder.decodeAlt("", (char)(XorKeyProviderC.key() ^ 0x3fb232c9), (char)(XorKeyProviderC.key() ^ 0x3fb2329d), (char)(XorKeyProviderB.key() ^ 0xa086883f)), imAttribs);
            }
            
            // Same conversion as for phones, applied to a different field.
            Object addresses = contactAttributes.getTable(StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa0868802), (char)(XorKeyProviderB.key() ^ 0xa0868839)));
            if(addresses != LuaNil.nil){
                Vector list = ((LuaTable)addresses).list;
                Vector addrAttribs = new Vector<>();
               
                for (int i = 0; i < list.size(); i++) {
                    addrAttribs.add(((LuaTable)list.get(i)).map);
                }
                attribs.put(StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33b7a), (char)(XorKeyProviderC.key() ^ 0x3fb232b4)), addrAttribs);
            }
            
            // addContact returns the new contact's id, or null, which this branch treats as
            // failure.
            String contactId = contactsAPI.addContact(attribs);
            
            LuaTable contact = new LuaTable();
            // On failure the returned table holds only a nil entry. On success the id is stored
            // first because populateContactTable reads it back to fetch the full, unfiltered
            // details.
            if (contactId == null) {
                contact.setTable(StringDecoder.decodeAlt("", (char)(XorKeyProviderD.key() ^ 0xb718d410), (char)(XorKeyProviderA.key() ^ 0xaad33b42), (char)(XorKeyProviderC.key() ^ 0x3fb232b4)), LuaNil.nil);
            } else {
                contact.setTable(StringDecoder.decodeAlt("", (char)(XorKeyProviderD.key() ^ 0xb718d447), (char)(XorKeyProviderC.key() ^ 0x3fb232ec), (char)(XorKeyProviderD.key() ^ 0xb718d4a8)), contactId);
                
                populateContactTable(contact, null);
            }
            
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char)(XorKeyProviderD.key() ^ 0xb718d4f3), (char)(XorKeyProviderC.key() ^ 0x3fb232bb)), StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33b8d), (char)(XorKeyProviderD.key() ^ 0xb718d4ab)));
            // The result array wraps the single contact table in both the success and failure
            // cases.
            result = new Object[] { contact };
        }
        else if ( methodName == StringDecoder.decodeAlt("", (char)(XorKeyProviderD.key() ^ 0xb718d495), (char)(XorKeyProviderD.key() ^ 0xb718d4e4), (char)(XorKeyProviderB.key() ^ 0xa086883a)) ){ /*FIND Contact*/
            
            // Find branch. params[0] is the search string. Optional params[1] is a Boolean
            // deciding whether details are fetched for each match, and defaults to true. Optional
            // params[2], if it is a LuaTable, is the detail filter passed to populateContactTable.
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33bd8), (char)(XorKeyProviderA.key() ^ 0xaad33b2b)), StringDecoder.decode("", (char)(XorKeyProviderC.key() ^ 0x3fb23241), (char)(XorKeyProviderD.key() ^ 0xb718d4af)));
            KonyContactsAPI contactsAPI = KonyContactsAPI.getAPI();
            contactsAPI.setContext(KonyMain.getActContext());
            contactsAPI.setCr(KonyMain.getActContext().getContentResolver());
            boolean answer = true;
            if(params.length >= 2 && params[1] != LuaNil.nil){
                // A second argument that is neither nil nor a Boolean throws ClassCastException
                // here.
                answer = ((Boolean)params[1]).booleanValue();
            }
            LuaTable attribs = null;
            if(params.length >= 3 && params[2] != LuaNil.nil && params[2] instanceof LuaTable){
                attribs = ((LuaTable)params[2]);   
            }
            
            // Times the search so the match count and the elapsed milliseconds can be logged at
            // level 0.
            long time = System.currentTimeMillis();
            ArrayList contacts = contactsAPI.findContact((String)params[0]);
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33bee), (char)(XorKeyProviderB.key() ^ 0xa0868839)), StringDecoder.decodeAlt("", (char)(XorKeyProviderB.key() ^ 0xa08688bb), (char)(XorKeyProviderC.key() ^ 0x3fb23276), (char)(XorKeyProviderC.key() ^ 0x3fb232b0)) + contacts.size());
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeAlt("", (char)(XorKeyProviderD.key() ^ 0xb718d494), (char)(XorKeyProviderA.key() ^ 0xaad33bfa), (char)(XorKeyProviderB.key() ^ 0xa0868839)), StringDecoder.decodeAlt("", (char)(XorKeyProviderA.key() ^ 0xaad33b25), (char)(XorKeyProviderD.key() ^ 0xb718d4c7), (char)(XorKeyProviderD.key() ^ 0xb718d4ab)) + (System.currentTimeMillis() - time) );

            // No matches returns a single nil rather than an empty results table.
            if (contacts.size() == 0) {
                return new Object[] { LuaNil.nil };
            }
            LuaTable resultsArray = new LuaTable();
            // Each match map supplies an id and a display name. A match without an id is still
            // added as an empty table, so the result keeps one entry per match in the API's order.
            for (HashMap contactAttribs : (ArrayList<HashMap>) contacts) {
                
                LuaTable contact = new LuaTable();
                String contactId = (String) contactAttribs.get(StringDecoder.decode("", (char)(XorKeyProviderC.key() ^ 0x3fb23287), (char)(XorKeyProviderB.key() ^ 0xa086883d)));
                String displayName = (String) contactAttribs.get(StringDecoder.decodeAlt("", (char)(XorKeyProviderD.key() ^ 0xb718d44d), (char)(XorKeyProviderB.key() ^ 0xa0868889), (char)(XorKeyProviderC.key() ^ 0x3fb232b3)));
                
                if(contactId != null){
                    contact.setTable(StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa08688d9), (char)(XorKeyProviderD.key() ^ 0xb718d4a3)), contactId);
                    contact.setTable(StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa0868845), (char)(XorKeyProviderB.key() ^ 0xa0868832)), displayName);
                    
                    // With answer false, only the id and display name are set on each contact.
                    if(answer){
                        populateContactTable(contact, attribs);
                    }
                    
                    // When a filter is given and its array part lacks a particular decoded entry,
                    // one key on the contact is set to null; the next check does the same for a
                    // second entry and key. For example, a filter listing only the first entry
                    // leaves the first key alone and nulls the second. Without a filter, neither
                    // check runs.
                    if(attribs != null && !attribs.list.contains(StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33b54), (char)(0xa086883e ^ XorKeyProviderB.key())))){
                        contact.setTable(StringDecoder.decode("", (char)(XorKeyProviderD.key() ^ 0xb718d428), (char)(XorKeyProviderD.key() ^ 0xb718d4ad)), null);
                    }
                    
                    if(attribs != null && !attribs.list.contains(StringDecoder.decode("", (char)(XorKeyProviderC.key() ^ 0x3fb2325d), (char)(XorKeyProviderB.key() ^ 0xa086883c)))){
                        contact.setTable(StringDecoder.decodeAlt("", (char)(XorKeyProviderC.key() ^ 0x3fb232f5), (char)(XorKeyProviderC.key() ^ 0x3fb23268), (char)(XorKeyProviderC.key() ^ 0x3fb232b3)), null);
                    }
                    
                }
                
                resultsArray.add(contact); 
            }
            
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char)(XorKeyProviderD.key() ^ 0xb718d4e4), (char)(XorKeyProviderB.key() ^ 0xa086883e)), StringDecoder.decodeAlt("", (char)(XorKeyProviderD.key() ^ 0xb718d44d), (char)(XorKeyProviderD.key() ^ 0xb718d436), (char)(XorKeyProviderD.key() ^ 0xb718d4af)));
            result = new Object[] { resultsArray };
            
        } else if ( methodName == StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa0868863), (char)(XorKeyProviderD.key() ^ 0xb718d4a2)) ) { /*DELETE Contact*/
            
            // Delete branch. Only a LuaTable first argument is passed on, as its hash part, and
            // anything else leaves status false. Success returns the caller's argument unchanged,
            // while failure returns null rather than a nil array.
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa08688bd), (char)(XorKeyProviderA.key() ^ 0xaad33b2b)), StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33be1), (char)(XorKeyProviderB.key() ^ 0xa086883c)));
            KonyContactsAPI contactsAPI = KonyContactsAPI.getAPI();
            contactsAPI.setContext(KonyMain.getActContext());
            contactsAPI.setCr(KonyMain.getActContext().getContentResolver());
            boolean status = false;
            if(params[0] instanceof LuaTable){
                status = contactsAPI.deleteContact(((LuaTable)params[0]).map);
            }
            
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33b55), (char)(XorKeyProviderA.key() ^ 0xaad33b2f)), StringDecoder.decode("", (char)(XorKeyProviderC.key() ^ 0x3fb2325d), (char)(XorKeyProviderD.key() ^ 0xb718d4aa)));
            result = status ? new Object[]{params[0]} : null;            
        }
        
        else if ( methodName == StringDecoder.decodeAlt("", (char)(XorKeyProviderD.key() ^ 0xb718d4d1), (char)(XorKeyProviderA.key() ^ 0xaad33b65), (char)(XorKeyProviderB.key() ^ 0xa0868839)) ){ /*GET Contact*/
            // Get branch. It fills the caller's own table in place with unfiltered details. Unlike
            // the other branches, it calls neither setContext nor setCr before
            // populateContactTable uses the API. A non-table argument returns an array holding
            // Java null.
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa0868857), (char)(XorKeyProviderC.key() ^ 0x3fb232bb)), StringDecoder.decodeAlt("", (char)(XorKeyProviderD.key() ^ 0xb718d4c2), (char)(XorKeyProviderB.key() ^ 0xa08688d6), (char)(XorKeyProviderA.key() ^ 0xaad33b2e)));
            LuaTable contact = null;
            if(params[0] instanceof LuaTable){
                contact = (LuaTable)params[0];
                populateContactTable(contact, null);                
            }
            
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("", (char)(XorKeyProviderC.key() ^ 0x3fb23242), (char)(XorKeyProviderB.key() ^ 0xa086883d)), StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33b3e), (char)(0xb718d4a3 ^ XorKeyProviderD.key())));
            result = new Object[]{contact};
        }
        /*
         * End of Contacts Api
         */

        return result;
    }
    
    /**
     * Returns the decoded namespace string this library reports through JSLibrary.
     */
    @Override
    public String getNameSpace() {
        return StringDecoder.decodeAlt("", (char)(XorKeyProviderD.key() ^ 0xb718d4c9), (char)(XorKeyProviderC.key() ^ 0x3fb2324a), (char)(XorKeyProviderD.key() ^ 0xb718d4a9));
    }
}
