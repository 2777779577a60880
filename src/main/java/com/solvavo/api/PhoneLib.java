/*
 * Exposes phone features to a script VM as one Library. A script call arrives at execute as a
 * method number plus an argument array. execute compares that number with entries of
 * methodIndices, looked up by names built with StringDecoder, and runs the first branch that
 * matches. Branches hand the work to KonyMain (dialer, SMS, gallery and email intents),
 * CalendarAPI, VibrationUtil or SMSManager, or show a KonyAlert through the stored context, and
 * wrap any result in an Object array. methodIndices is filled from this object during construction
 * by CommonUtil.getMethodIndicesMap, alongside getMethods and getNameSpace, which supply the
 * method names and namespace.
 */
package com.solvavo.api;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import androidx.core.content.FileProvider;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.sms.SMSManager;
import com.solvavo.api.ui.KonyAlert;
import com.solvavo.api.ui.OnGallerySelectionListener;
import com.solvavo.api.util.CalendarAPI;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.VibrationUtil;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.File;
import java.util.HashMap;

import stringcodec.XorKeyA;
import stringcodec.XorKeyB;
import stringcodec.XorKeyC;
import stringcodec.XorKeyD;
import stringcodec.StringDecoder;

/**
 * Stateless per call apart from the context and the index map, so the same instance serves every
 * script call routed to this library.
 */
public class PhoneLib implements Library {
	/**
	 * Assigned once in the static initializer below from a StringDecoder result, so it is fixed
	 * before any instance exists.
	 */
	public static final String TAG;
	/**
	 * Held only to build KonyAlert dialogs. The other branches reach the application context
	 * through KonyMain instead.
	 */
	private Context context;

	/**
	 * Built during field initialization, before the constructor body runs, from this instance.
	 * Every name execute looks up must be present: comparing an int against a missing (null)
	 * Integer throws NullPointerException on unboxing.
	 */
	private HashMap<String, Integer> methodIndices = CommonUtil.getMethodIndicesMap(this);

	static {
		// lookup of an empty class name; the failure is ignored
		try {
			Class.forName("");
		} catch (Exception e) {
		}
		int check = (constantEightyEight() + constantOne()) * constantEightyEight() % constantTwo();
		constantZero();
		TAG = StringDecoder.build("", (char)(0x3d32bc4f ^ XorKeyA.xorKeyA()), (char)(0x3d32bc74 ^ XorKeyA.xorKeyA()));
	}

	/**
	 * Stores the caller's context. The index map is already built by the time this runs.
	 */
	public PhoneLib(Context context) {
		this.context = context;
	}

	// Constant helpers; the expressions built from them are computed and discarded.
	public static int constantZero() {
		return 0;
	}

	public static int constantTwo() {
		return 2;
	}

	public static int constantEightyEight() {
		return 88;
	}

	public static int constantOne() {
		return 1;
	}

	/**
	 * Dispatches one script call by comparing methodNumber with each looked-up index in turn, so
	 * branch order matters only if two names map to the same number. Branches that return a value
	 * wrap it in a one-element array. Alert, calendar add/remove and vibration branches fall
	 * through to the final return null, and an unmatched number also ends in null.
	 */
	@Override
	public Object[] execute(int methodNumber, Object[] args)
	{
		// Dialer branch: starts the phone dialer with an optional number and reports whether it
		// could be launched.
		if (methodNumber == methodIndices.get(StringDecoder.build("", (char)(0x87572d69 ^ XorKeyC.xorKeyC()), (char)(0x194089BF ^ XorKeyD.xorKeyD())))) {
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.assemble("", (char)(0x19408920 ^ XorKeyD.xorKeyD()), (char)(0x93abfb15 ^ XorKeyB.xorKeyB()), (char)(0x3d32bc77 ^ XorKeyA.xorKeyA())),
					StringDecoder.assemble("", (char)(0x3d32bce5 ^ XorKeyA.xorKeyA()),(char)(0x194089f0 ^ XorKeyD.xorKeyD()), (char)(0x194089b0 ^ XorKeyD.xorKeyD())));
			KonyApplication.getKonyLoggerInstance().log(0,
					StringDecoder.assemble("", (char)(0x3d32bc64 ^ XorKeyA.xorKeyA()), (char)(0x93abfb54 ^ XorKeyB.xorKeyB()), (char)(0x93abfb1a ^ XorKeyB.xorKeyB())),
					StringDecoder.assemble("", (char)(0x3d32bc06 ^ XorKeyA.xorKeyA()), (char)(0x93abfbe5 ^ XorKeyB.xorKeyB()), (char)(0x93abfb1a ^ XorKeyB.xorKeyB()))+args[0]);
			// Both Java null and the script nil become a null number, so the dialer is opened
			// without a preset number rather than with the text of a nil value.
			boolean result =  KonyMain.invokeDialer((args[0] == null || args[0] == LuaNil.nil) ? null : args[0].toString());
			// Maps the launch outcome onto the script convention used throughout this method: true
			// gives 0.0, false gives -1.0.
			Double retVal = result ? new Double(0) : new Double(-1);
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.assemble("", (char)(0x194089ef ^ XorKeyD.xorKeyD()), (char)(0x3d32bc9b ^ XorKeyA.xorKeyA()), (char)(0x93abfb1e ^ XorKeyB.xorKeyB())),
					StringDecoder.build("", (char)(0x87572df5 ^ XorKeyC.xorKeyC()), (char)(0x93abfb19 ^ XorKeyB.xorKeyB())));
			// The caller receives a single number, not a table, for this branch.
			return new Object[] { retVal };
		}
		else if (methodNumber == methodIndices.get(StringDecoder.assemble("", (char)(0x87572d69 ^ XorKeyC.xorKeyC()), (char)(0x87572d61 ^ XorKeyC.xorKeyC()), (char)(0x3d32bc73 ^ XorKeyA.xorKeyA())))) {
			// SMS branch: args[0] is the recipient and args[1] the message text; both are required
			// positions in the array.
			try {
				KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.build("", (char)(0x93abfb65 ^ XorKeyB.xorKeyB()), (char)(0x87572d3c ^ XorKeyC.xorKeyC())),
					StringDecoder.build("", (char)(0x93abfb24 ^ XorKeyB.xorKeyB()), (char)(0x87572d3e ^ XorKeyC.xorKeyC())));
				// A nil argument becomes null before reaching KonyMain.invokeSMSService. Any other
				// value is converted with toString, so a numeric phone number arrives as its
				// string form.
				String strPhoneNumber = args[0] != LuaNil.nil ? args[0].toString() : null;
				String strMessage = args[1] != LuaNil.nil ? args[1].toString() : null;
				// A launch failure is reported as -1.0, while a missing activity surfaces as
				// ActivityNotFoundException and is handled below.
				boolean result =  KonyMain.invokeSMSService(strPhoneNumber,strMessage);
				Double retVal = result ? new Double(0): new Double(-1);
				KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.build("", (char)(0x194089ac ^ XorKeyD.xorKeyD()), (char)(0x194089be ^ XorKeyD.xorKeyD())),
					StringDecoder.build("", (char)(0x87572d93 ^ XorKeyC.xorKeyC()), (char)(0x93abfb18 ^ XorKeyB.xorKeyB())));
				return new Object[] { retVal };
			} catch (ActivityNotFoundException anfe) {
				// Logs the exception message at level 0 before turning it into a script error.
				KonyApplication.getKonyLoggerInstance().log(0,
					StringDecoder.build("", (char)(0x19408957 ^ XorKeyD.xorKeyD()), (char)(0x93abfb16 ^ XorKeyB.xorKeyB())),
					StringDecoder.build("", (char)(0x3d32bcfe ^ XorKeyA.xorKeyA()), (char)(0x3d32bc71 ^ XorKeyA.xorKeyA()))+anfe.getMessage());
				// Rethrows as LuaError with code 1109 so the script sees an error instead of a
				// numeric result; the exception message is appended to the prefix.
				throw new LuaError(StringDecoder.assemble("", (char)(0x93abfbe6 ^ XorKeyB.xorKeyB()), (char)(0x93abfb12 ^ XorKeyB.xorKeyB()), (char)(0x3d32bc72 ^ XorKeyA.xorKeyA())) + anfe.getMessage(), 1109);
			}
		}
		else if (methodNumber == methodIndices.get(StringDecoder.assemble("", (char)(0x87572dfe ^ XorKeyC.xorKeyC()), (char)(0x93abfb17 ^ XorKeyB.xorKeyB()), (char)(0x3d32bc76 ^ XorKeyA.xorKeyA())))) {
			// Alert branch: builds a fixed message and title and shows it with alert type 0. No
			// value is returned to the script.
			KonyAlert alert = new KonyAlert(context);
			alert.setAlertType(0);
			alert.setMessage(StringDecoder.build("", (char)(0x3d32bc87 ^ XorKeyA.xorKeyA()), (char)(0x3d32bc7c ^ XorKeyA.xorKeyA())));
			alert.setTitle(StringDecoder.build("", (char)(0x93abfbf9 ^ XorKeyB.xorKeyB()), (char)(0x3d32bc74 ^ XorKeyA.xorKeyA())));
			// show is the last step, after type, message and title are set, so the dialog opens
			// fully configured.
			alert.show();
		}
		else if (methodNumber == methodIndices.get(StringDecoder.build("", (char)(0x3d32bc55 ^ XorKeyA.xorKeyA()), (char)(0x87572d3a ^ XorKeyC.xorKeyC())))){
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.build("", (char)(0x3d32bc34 ^ XorKeyA.xorKeyA()), (char)(0x3d32bc74 ^ XorKeyA.xorKeyA())),
					StringDecoder.assemble("", (char)(0x3d32bce1 ^ XorKeyA.xorKeyA()), (char)(0x3d32bc8a ^ XorKeyA.xorKeyA()), (char)(0x194089b5 ^ XorKeyD.xorKeyD())));
			// A second fixed alert, built the same way as the one above but with different message
			// and title strings.
			KonyAlert alert = new KonyAlert(context);
			alert.setAlertType(0);
			int check = (constantEightyEight() + constantOne()) * constantEightyEight() % constantTwo();
			constantZero();
			alert.setMessage(StringDecoder.assemble("", (char)(0x87572dd2 ^ XorKeyC.xorKeyC()), (char)(0x93abfbca ^ XorKeyB.xorKeyB()), (char)(0x3d32bc76 ^ XorKeyA.xorKeyA())));
			alert.setTitle(StringDecoder.assemble("", (char)(0x194089a6 ^ XorKeyD.xorKeyD()), (char)(0x87572df4 ^ XorKeyC.xorKeyC()), (char)(0x87572d3f ^ XorKeyC.xorKeyC())));
			alert.show();
		}
		else if (methodNumber == methodIndices.get(StringDecoder.build("", (char)(0x93abfbb3 ^ XorKeyB.xorKeyB()), (char)(0x93abfb1c ^ XorKeyB.xorKeyB())))) {
			// Gallery branch: launches the picture picker and returns a status table at once. The
			// picked file is delivered later to the script callback.
			KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.assemble("", (char)(0x93abfbcc ^ XorKeyB.xorKeyB()), (char)(0x93abfb73 ^ XorKeyB.xorKeyB()), (char)(0x87572d39 ^ XorKeyC.xorKeyC())),
					StringDecoder.build("", (char)(0x87572df3 ^ XorKeyC.xorKeyC()), (char)(0x87572d3a ^ XorKeyC.xorKeyC())));
			int check = (constantEightyEight() + constantOne()) * constantEightyEight() % constantTwo();
			constantZero();
			KonyApplication.getKonyLoggerInstance().log(0,
					StringDecoder.build("", (char)(0x87572dfa ^ XorKeyC.xorKeyC()), (char)(0x87572d3e ^ XorKeyC.xorKeyC())),
					new StringBuilder().append(StringDecoder.build("", (char)(0x1940894a ^ XorKeyD.xorKeyD()), (char)(0x93abfb18 ^ XorKeyB.xorKeyB()))).append(args[0]).toString());
			// args[0] must be a Function or nil; any other value fails the cast with
			// ClassCastException.
			Function callback;
			// With a nil first argument no callback is kept, so a later selection is silently
			// dropped by the listener.
			if (args != null && args[0] != LuaNil.nil) {
				callback = (Function)args[0];
			}
			else {
				callback = null;
			}
			// Default storage directory, used unless the option table in args[1] supplies one.
			String storageDir = StringDecoder.build("", (char)(0x3d32bc06 ^ XorKeyA.xorKeyA()), (char)(0x3d32bc71 ^ XorKeyA.xorKeyA()));
			LuaTable errTable = new LuaTable(2,0);
			// The options table is optional: a missing second argument or nil leaves the default
			// directory in place.
			if (args != null && args.length > 1 && args[1] != LuaNil.nil) {
				LuaTable opt = (LuaTable)args[1];
				// A nil entry for this key keeps the default; any other value is converted with
				// toString.
				Object storageDirVal = opt.getTable(StringDecoder.build("", (char)(0x1940898a ^ XorKeyD.xorKeyD()), (char)(0x194089b4 ^ XorKeyD.xorKeyD())));
				if (storageDirVal != LuaNil.nil) {
					storageDir = storageDirVal.toString();
				}
			}
			// invokePictureGallery's boolean says only whether the picker could be started; the
			// user's choice reaches onSelection later.
			if (KonyMain.invokePictureGallery(new OnGallerySelectionListener() {
				@Override
				public void onSelection(boolean isSuccess, Uri fileURI,String storagePath,int mediaType) {
					// Runs once a selection finishes; callback is captured from the enclosing
					// call, so each gallery request notifies its own function.
					if (callback != null) {
						// Message.obtain reuses a pooled message; what = 1 and obj = callback tell
						// the Lua handler which function to run.
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = callback;
						Bundle b = new Bundle(3);
						// On success with a non-null URI the URI is wrapped by
						// KonyJSVM.createJSObject; a failed selection or a null URI both pass nil,
						// so the script cannot tell them apart by this value.
						b.putSerializable("", isSuccess ? (fileURI!=null)? KonyJSVM.createJSObject("", new Object[]{fileURI}): LuaNil.nil : LuaNil.nil);
						b.putSerializable("", mediaType);
						b.putSerializable("", storagePath);
						msg.setData(b);
						// Posting to the Lua handler moves the callback onto that handler's thread
						// instead of running it in the picker's context.
						KonyMain.getLuaHandler().sendMessage(msg);
					}
				}
			}, storageDir)) {
				// Started: the table gets a single entry holding 0.0.
				errTable.setTable(StringDecoder.assemble("", (char)(0x19408920 ^ XorKeyD.xorKeyD()), (char)(0x93abfb83 ^ XorKeyB.xorKeyB()) , (char)(0x3d32bc71 ^ XorKeyA.xorKeyA())), new Double(0));
			}
			else {
				// Not started: the table gets -1.0, the number 102 and a fixed message string
				// under three keys.
				errTable.setTable(StringDecoder.assemble("", (char)(0x93abfb78 ^ XorKeyB.xorKeyB()), (char)(0x87572df2 ^ XorKeyC.xorKeyC()), (char)(0x194089b3 ^ XorKeyD.xorKeyD())),new Double(-1));
				errTable.setTable(StringDecoder.assemble("", (char)(0x194089d3 ^ XorKeyD.xorKeyD()),(char)(0x194089cf ^ XorKeyD.xorKeyD()), (char)(0x93abfb1b ^ XorKeyB.xorKeyB())),new Double(102));
				errTable.setTable(StringDecoder.assemble("", (char)(0x3d32bcca ^ XorKeyA.xorKeyA()), (char)(0x3d32bc50 ^ XorKeyA.xorKeyA()), (char)(0x93abfb1f ^ XorKeyB.xorKeyB())),StringDecoder.assemble("", (char)(0x19408949 ^ XorKeyD.xorKeyD()),(char)(0x19408912 ^ XorKeyD.xorKeyD()), (char)(0x87572d3d ^ XorKeyC.xorKeyC())));
			}
	        KonyApplication.getKonyLoggerInstance().log(1,
	            StringDecoder.build("", (char)(0x87572d20 ^ XorKeyC.xorKeyC()), (char)(0x194089b4 ^ XorKeyD.xorKeyD())), 
	            StringDecoder.build("", (char)(0x3d32bccb ^ XorKeyA.xorKeyA()), (char)(0x87572d33 ^ XorKeyC.xorKeyC()))); 
			// The returned table reflects only the launch attempt, never the picked file.
			return new Object[] { errTable };
		}
		else if (methodNumber == methodIndices.get(StringDecoder.build("", (char)(0x3d32bc38 ^ XorKeyA.xorKeyA()), (char)(0x93abfb16 ^ XorKeyB.xorKeyB())))) {
			// Email branch: reads recipients, subject, body, format, attachments and a strict flag
			// from fixed positions in args.
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.build("", (char)(0x3d32bc58 ^ XorKeyA.xorKeyA()), (char)(0x194089b2 ^ XorKeyD.xorKeyD())),
					StringDecoder.build("", (char)(0x1940893d ^ XorKeyD.xorKeyD()), (char)(0x87572d3f ^ XorKeyC.xorKeyC())));
			KonyApplication.getKonyLoggerInstance().log(0,
					StringDecoder.build("", (char)(0x1940891c ^ XorKeyD.xorKeyD()), (char)(0x194089b6 ^ XorKeyD.xorKeyD())),
					new StringBuilder().append(StringDecoder.build("", (char)(0x3d32bcae ^ XorKeyA.xorKeyA()), (char)(0x3d32bc71 ^ XorKeyA.xorKeyA()))).append(args).toString());
			// Filled after the email client is invoked with either a success or a failure entry
			// set.
			LuaTable resultTable = new LuaTable(2, 0);
			String[] toRecipients;
			// args[0] is required to exist; a nil value means no "to" recipients and passes null
			// on.
			if (args[0] != LuaNil.nil) {
				LuaTable recipientTable = (LuaTable) args[0];
				// The array is sized from the table's array part; for a table of three addresses
				// it has length 3 and list.toArray copies them in order.
				toRecipients = new String[recipientTable.arraySize()];
				recipientTable.list.toArray(toRecipients);
			} else {
				toRecipients = null;
			}
			String[] ccRecipients;
			// cc and bcc recipients are optional: a short argument array or nil gives null, the
			// same as for "to".
			if (args.length > 1 && args[1] != LuaNil.nil) {
				LuaTable recipientTable = (LuaTable) args[1];
				ccRecipients = new String[recipientTable.arraySize()];
				recipientTable.list.toArray(ccRecipients);
			} else {
				ccRecipients = null;
			}
			String[] bccRecipients;
			if (args.length > 2 && args[2] != LuaNil.nil) {
				LuaTable recipientTable = (LuaTable) args[2];
				bccRecipients = new String[recipientTable.arraySize()];
				recipientTable.list.toArray(bccRecipients);
			} else {
				bccRecipients = null;
			}
			// Subject and body are converted with toString when present; missing or nil gives
			// null.
			String subject = args.length > 3 && args[3] != LuaNil.nil ? args[3].toString() : null;
			String messageBody = args.length > 4 && args[4] != LuaNil.nil ? args[4].toString() : null;
			// args[5] must be a Boolean when present; missing or nil means plain text (false).
			boolean isHtml = args.length > 5 && args[5] != LuaNil.nil ? ((Boolean) args[5]).booleanValue() : false;
			// Both stay null when no attachments are passed.
			Uri[] attachmentUris = null;
			String attachmentMimeType = null;
			// args[6] is a table of attachment tables, one URI slot per entry.
			if (args.length > 6 && args[6] != LuaNil.nil) {
				LuaTable attachments = (LuaTable) args[6];
				attachmentUris = new Uri[attachments.arraySize()];
				// Only one MIME type is passed on: each iteration overwrites it, so with two
				// attachments the second one's type is sent for both.
				for (int index = 0; index < attachments.arraySize(); index++) {
					LuaTable attachment = (LuaTable) attachments.list.get(index);
					// getTable's result is converted with toString, so each attachment table must
					// contain this key.
					attachmentMimeType = attachment.getTable(StringDecoder.build("", (char)(0x87572d5c ^ XorKeyC.xorKeyC()), (char)(0x194089b0 ^ XorKeyD.xorKeyD()))).toString();
					// value is read but not used
					attachment.getTable(StringDecoder.assemble("", (char)(0x3d32bcb2 ^ XorKeyA.xorKeyA()), (char)(0x93abfb9c ^ XorKeyB.xorKeyB()), (char)(0x3d32bc77 ^ XorKeyA.xorKeyA()))).toString();
					Object data = attachment.getTable(StringDecoder.build("", (char)(0x93abfb73 ^ XorKeyB.xorKeyB()), (char)(0x93abfb18 ^ XorKeyB.xorKeyB())));
					// A RawBytes with content type 1003 already holds a Uri, which is used as is.
					if (data instanceof RawBytes && ((RawBytes) data).getContentType() == 1003) {
						attachmentUris[index] = (Uri) ((RawBytes) data).getData();
					} else if (data instanceof RawBytes && (((RawBytes) data).getContentType() == 1000
							|| ((RawBytes) data).getContentType() == 1002)) {
						// Content types 1000 and 1002 hold a File, which is shared through
						// FileProvider with the package name as authority.
						try {
							File file = (File) ((RawBytes) data).getData();
							attachmentUris[index] = FileProvider.getUriForFile(KonyMain.getAppContext(),
									KonyMain.getAppContext().getPackageName(), file);
						} catch (Exception e) {
							// If the File cannot be turned into a URI, the error is logged and
							// that slot stays null; the remaining attachments are still processed.
							KonyApplication.getKonyLoggerInstance().log(0,
									StringDecoder.assemble("", (char)(0x87572d4a ^ XorKeyC.xorKeyC()), (char)(0x93abfba3 ^ XorKeyB.xorKeyB()), (char)(0x3d32bc73 ^ XorKeyA.xorKeyA())),
									new StringBuilder().append(StringDecoder.assemble("", (char)(0x87572d56 ^ XorKeyC.xorKeyC()), (char)(0x3d32bcde ^ XorKeyA.xorKeyA()), (char)(0x194089b5 ^ XorKeyD.xorKeyD()))).append(e.getMessage()).toString());
						}
					} else {
						// Any other data, RawBytes or not, is treated as URI text and parsed.
						attachmentUris[index] = Uri.parse(data.toString());
					}
				}
			}
			Object strictValue;
			boolean strictFlag;
			// args[7] is not read. The strict flag comes from args[8] only when
			// CommonUtil.getStrictBooleanValue yields a non-null value; otherwise it is false.
			if (args.length > 8 && args[8] != LuaNil.nil
					&& (strictValue = CommonUtil.getStrictBooleanValue(args[8])) != null) {
				strictFlag = (Boolean) strictValue;
			} else {
				strictFlag = false;
			}
			// All gathered values go to the email client in one call; its boolean decides which
			// entries the result table gets.
			if (KonyMain.invokeEmailClient(toRecipients, ccRecipients, bccRecipients, subject, messageBody, isHtml,
					attachmentUris, attachmentMimeType, strictFlag)) {
				// Success sets a single entry to 0.0.
				resultTable.setTable(StringDecoder.build("", (char)(0x93abfba2 ^ XorKeyB.xorKeyB()), (char)(0x93abfb1f ^ XorKeyB.xorKeyB())), new Double(0));
			} else {
				// Failure sets -1.0, the number 102 and a fixed message, matching the shape of the
				// gallery failure table.
				resultTable.setTable(StringDecoder.build("", (char)(0x1940897c ^ XorKeyD.xorKeyD()), (char)(0x93abfb19 ^ XorKeyB.xorKeyB())), new Double(-1));
				resultTable.setTable(StringDecoder.build("", (char)(0x93abfb24 ^ XorKeyB.xorKeyB()), (char)(0x93abfb19 ^ XorKeyB.xorKeyB())), new Double(102));
				resultTable.setTable(StringDecoder.assemble("", (char)(0x3d32bc0d ^ XorKeyA.xorKeyA()), (char)(0x87572d37 ^ XorKeyC.xorKeyC()), (char)(0x194089b7 ^ XorKeyD.xorKeyD())),
						StringDecoder.build("", (char)(0x93abfba1 ^ XorKeyB.xorKeyB()), (char)(0x3d32bc73 ^ XorKeyA.xorKeyA())));
			}
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.assemble("", (char)(0x19408907 ^ XorKeyD.xorKeyD()), (char)(0x93abfb2e ^ XorKeyB.xorKeyB()), (char)(0x194089b6 ^ XorKeyD.xorKeyD())),
					StringDecoder.assemble("", (char)(0x93abfb19 ^ XorKeyB.xorKeyB()), (char)(0x3d32bc21 ^ XorKeyA.xorKeyA()), (char)(0x87572d3b ^ XorKeyC.xorKeyC())));
			// Returned as a table, so script callers read status fields rather than a bare number.
			return new Object[] { resultTable };
		}
		else if (methodNumber == methodIndices.get(StringDecoder.build("", (char)(0x93abfb95 ^ XorKeyB.xorKeyB()), (char)(0x3d32bc73 ^ XorKeyA.xorKeyA()))) ||
				methodNumber == methodIndices.get(StringDecoder.assemble("", (char)(0x87572d33 ^ XorKeyC.xorKeyC()), (char)(0x3d32bc8d ^ XorKeyA.xorKeyA()), (char)(0x194089b4 ^ XorKeyD.xorKeyD())))) {
			// Either of two names reaches this branch. The whole argument array goes to
			// CalendarAPI.addCalendarEvent, and nothing is returned.
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.assemble("", (char)(0x3d32bcdc ^ XorKeyA.xorKeyA()), (char)(0x93abfb1c ^ XorKeyB.xorKeyB()), (char)(0x93abfb1b ^ XorKeyB.xorKeyB())),
					StringDecoder.build("", (char)(0x93abfb0f ^ XorKeyB.xorKeyB()), (char)(0x93abfb1a ^ XorKeyB.xorKeyB())));
			KonyApplication.getKonyLoggerInstance().log(0,
					StringDecoder.assemble("", (char)(0x19408937 ^ XorKeyD.xorKeyD()), (char)(0x1940893b ^ XorKeyD.xorKeyD()), (char)(0x93abfb1f ^ XorKeyB.xorKeyB())),
					StringDecoder.build("", (char)(0x3d32bc9d ^ XorKeyA.xorKeyA()), (char)(0x3d32bc70 ^ XorKeyA.xorKeyA()))+args);
			// Argument checks and errors for adding an event are left to CalendarAPI.
			CalendarAPI.addCalendarEvent(args);
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.assemble("", (char)(0x93abfb3b ^ XorKeyB.xorKeyB()), (char)(0x19408967 ^ XorKeyD.xorKeyD()), (char)(0x3d32bc70 ^ XorKeyA.xorKeyA())),
					StringDecoder.assemble("", (char)(0x87572dd4 ^ XorKeyC.xorKeyC()), (char)(0x3d32bcfe ^ XorKeyA.xorKeyA()), (char)(0x93abfb1f ^ XorKeyB.xorKeyB())));
		}
		else if (methodNumber == methodIndices.get(StringDecoder.assemble("", (char)(0x3d32bc15 ^ XorKeyA.xorKeyA()), (char)(0x87572d69 ^ XorKeyC.xorKeyC()), (char)(0x3d32bc73 ^ XorKeyA.xorKeyA()))) ||
				methodNumber == methodIndices.get(StringDecoder.build("", (char)(0x194089e9 ^ XorKeyD.xorKeyD()), (char)(0x87572d3a ^ XorKeyC.xorKeyC()))))
		{
			// Either of two names reaches this branch, which removes an event and returns nothing
			// to the script.
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.assemble("", (char)(0x19408975 ^ XorKeyD.xorKeyD()), (char)(0x19408938 ^ XorKeyD.xorKeyD()), (char)(0x194089b1 ^ XorKeyD.xorKeyD())),
					StringDecoder.assemble("", (char)(0x93abfb57 ^ XorKeyB.xorKeyB()), (char)(0x87572df4 ^ XorKeyC.xorKeyC()), (char)(0x3d32bc75 ^ XorKeyA.xorKeyA())));
			KonyApplication.getKonyLoggerInstance().log(0,
					StringDecoder.assemble("", (char)(0x3d32bcf2 ^ XorKeyA.xorKeyA()), (char)(0x194089cf ^ XorKeyD.xorKeyD()), (char)(0x87572d3f ^ XorKeyC.xorKeyC())),
					StringDecoder.build("", (char)(0x87572d48 ^ XorKeyC.xorKeyC()), (char)(0x3d32bc73 ^ XorKeyA.xorKeyA())) + args);
			// Receives the full argument array, unchanged, as in the add branch.
			CalendarAPI.removeCalendarEvent(args);
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.build("", (char)(0x3d32bcf9 ^ XorKeyA.xorKeyA()), (char)(0x3d32bc72 ^ XorKeyA.xorKeyA())),
					StringDecoder.build("", (char)(0x3d32bc85 ^ XorKeyA.xorKeyA()), (char)(0x87572d39 ^ XorKeyC.xorKeyC())));
		}
		else if (methodNumber == methodIndices.get(StringDecoder.build("", (char)(0x3d32bc22 ^ XorKeyA.xorKeyA()), (char)(0x194089b3 ^ XorKeyD.xorKeyD()))) ||
				methodNumber == methodIndices.get(StringDecoder.build("", (char)(0x3d32bc76 ^ XorKeyA.xorKeyA()), (char)(0x3d32bc74 ^ XorKeyA.xorKeyA())))) {
			// Either of two names reaches this branch, which searches calendar events and returns
			// the result.
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.build("", (char)(0x93abfba7 ^ XorKeyB.xorKeyB()), (char)(0x3d32bc76 ^ XorKeyA.xorKeyA())),
					StringDecoder.build("", (char)(0x194089d2 ^ XorKeyD.xorKeyD()), (char)(0x194089be ^ XorKeyD.xorKeyD())));
			KonyApplication.getKonyLoggerInstance().log(0,
					StringDecoder.assemble("", (char)(0x93abfbd4 ^ XorKeyB.xorKeyB()), (char)(0x3d32bc93 ^ XorKeyA.xorKeyA()), (char)(0x87572d3a ^ XorKeyC.xorKeyC())),
					new StringBuilder().append(StringDecoder.build("", (char)(0x1940894b ^ XorKeyD.xorKeyD()), (char)(0x194089b6 ^ XorKeyD.xorKeyD()))).append(args).toString());
			// Whatever CalendarAPI.findCalendarEvents returns is passed back as the single result.
			Object findEventOpt = CalendarAPI.findCalendarEvents(args);
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.build("", (char)(0x87572d3a ^ XorKeyC.xorKeyC()), (char)(0x87572d3d ^ XorKeyC.xorKeyC())),
					StringDecoder.assemble("", (char)(0x87572d5b ^ XorKeyC.xorKeyC()), (char)(0x3d32bcd5 ^ XorKeyA.xorKeyA()), (char)(0x87572d3a ^ XorKeyC.xorKeyC())));
			return new Object[] { findEventOpt };
		}
		else if (methodNumber == methodIndices.get(StringDecoder.build("", (char)(0x93abfb7a ^ XorKeyB.xorKeyB()), (char)(0x194089BE ^ XorKeyD.xorKeyD())))) {
			// Vibration start branch; the pattern of arguments decides which VibrationUtil
			// overload is called.
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.assemble("", (char)(0x93abfbe1 ^ XorKeyB.xorKeyB()), (char)(0x93abfba4 ^ XorKeyB.xorKeyB()), (char)(0x3d32bc77 ^ XorKeyA.xorKeyA())),
					StringDecoder.assemble("", (char)(0x3d32bce6 ^ XorKeyA.xorKeyA()), (char)(0x87572d5e ^ XorKeyC.xorKeyC()), (char)(0x93abfb18 ^ XorKeyB.xorKeyB())));
			// With a non-empty argument array the table overload is used; with a null or empty
			// array the default vibration starts.
			if(args != null && args.length >= 1) {
				// If args[0] is not a LuaTable, for example a number, no vibration starts at all.
				if (args[0] instanceof LuaTable) {
					VibrationUtil.startVibration(args);
				}
			}
			else {
				// Only reached when args is null or has no elements.
				VibrationUtil.startVibration();
			}
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.build("", (char)(0x93abfbf6 ^ XorKeyB.xorKeyB()), (char)(0x87572d38 ^ XorKeyC.xorKeyC())),
					StringDecoder.build("", (char)(0x93abfbc5 ^ XorKeyB.xorKeyB()), (char)(0x194089BF ^ XorKeyD.xorKeyD())));
		}
        else if (methodNumber == methodIndices.get(StringDecoder.build("", (char)(0x3d32bc3f ^ XorKeyA.xorKeyA()), (char)(0x3d32bc70 ^ XorKeyA.xorKeyA())))) {
			// Stops any vibration through VibrationUtil and returns nothing.
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.build("", (char)(0x19408946 ^ XorKeyD.xorKeyD()), (char)(0x87572d3d ^ XorKeyC.xorKeyC())),
					StringDecoder.build("", (char)(0x3d32bc58 ^ XorKeyA.xorKeyA()), (char)(0x93abfb1d ^ XorKeyB.xorKeyB())));
			VibrationUtil.cancelVibration();
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.build("", (char)(0x93abfbb7 ^ XorKeyB.xorKeyB()), (char)(0x87572d38 ^ XorKeyC.xorKeyC())),
					StringDecoder.assemble("", (char)(0x93abfbb4 ^ XorKeyB.xorKeyB()), (char)(0x3d32bc91 ^ XorKeyA.xorKeyA()), (char)(0x194089b7 ^ XorKeyD.xorKeyD())));
        }
		else if (methodNumber == methodIndices.get(StringDecoder.assemble("", (char)(0x194089e6 ^ XorKeyD.xorKeyD()), (char)(0x87572db5 ^ XorKeyC.xorKeyC()), (char)(0x194089b5 ^ XorKeyD.xorKeyD())))) {
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.build("", (char)(0x3d32bc4d ^ XorKeyA.xorKeyA()), (char)(0x93abfb1f ^ XorKeyB.xorKeyB())),
					StringDecoder.build("", (char)(0x87572de2 ^ XorKeyC.xorKeyC()),(char)(0x3d32bc7c ^ XorKeyA.xorKeyA())));
			// Returns the device's vibrator support as the only result, with no other work.
			Object[] support = new Object[] { VibrationUtil.hasVibratorSupport() };
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.assemble("", (char)(0x87572d6e ^ XorKeyC.xorKeyC()), (char)(0x87572d69 ^ XorKeyC.xorKeyC()), (char)(0x3d32bc77 ^ XorKeyA.xorKeyA())),
					StringDecoder.assemble("", (char)(0x87572d54 ^ XorKeyC.xorKeyC()), (char)(0x93abfb9c ^ XorKeyB.xorKeyB()), (char)(0x87572d39 ^ XorKeyC.xorKeyC())));
			return support;
		}
		else if (methodNumber == methodIndices.get(StringDecoder.build("", (char)(0x3d32bc03 ^ XorKeyA.xorKeyA()), (char)(0x194089b1 ^ XorKeyD.xorKeyD())))) {
			// Returns CalendarAPI's remove-event options for the given arguments.
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.build("", (char)(0x3d32bce4 ^ XorKeyA.xorKeyA()), (char)(0x194089b0 ^ XorKeyD.xorKeyD())),
					StringDecoder.assemble("", (char)(0x3d32bc14 ^ XorKeyA.xorKeyA()), (char)(0x87572ddd ^ XorKeyC.xorKeyC()), (char)(0x93abfb18 ^ XorKeyB.xorKeyB())));
			KonyApplication.getKonyLoggerInstance().log(0,
					StringDecoder.build("", (char)(0x87572d72 ^ XorKeyC.xorKeyC()), (char)(0x194089b7 ^ XorKeyD.xorKeyD())),
					new StringBuilder().append(StringDecoder.assemble("", (char)(0x87572d49 ^ XorKeyC.xorKeyC()), (char)(0x93abfbb7 ^ XorKeyB.xorKeyB()), (char)(0x3d32bc76 ^ XorKeyA.xorKeyA()))).append(args).toString());
			// The argument array is handed over whole; the result is wrapped unchanged.
			Object removeEventOpt = CalendarAPI.getRemoveEventOptions(args);
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.assemble("", (char)(0x3d32bc46 ^ XorKeyA.xorKeyA()), (char)(0x19408924 ^ XorKeyD.xorKeyD()), (char)(0x87572d3d ^ XorKeyC.xorKeyC())),
					StringDecoder.build("", (char)(0x3d32bcd2 ^ XorKeyA.xorKeyA()), (char)(0x3d32bc71 ^ XorKeyA.xorKeyA())));
			return new Object[] { removeEventOpt };
		}
		else if (methodNumber == methodIndices.get(StringDecoder.build("", (char)(0x87572d06 ^ XorKeyC.xorKeyC()), (char)(0x3d32bc71 ^ XorKeyA.xorKeyA())))) {
			// Clears SMS listeners held by the SMSManager singleton, passing the script arguments
			// through.
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.assemble("", (char)(0x87572dd6 ^ XorKeyC.xorKeyC()), (char)(0x3d32bcd2 ^ XorKeyA.xorKeyA()), (char)(0x87572d3a ^ XorKeyC.xorKeyC())),
					StringDecoder.build("", (char)(0x3d32bc41 ^ XorKeyA.xorKeyA()), (char)(0x194089b4 ^ XorKeyD.xorKeyD())));
			// SMSManager is a shared singleton, so clearing here affects listeners started by
			// earlier calls as well.
			SMSManager.getInstance().clearSmsListeners(args);
			int check = (constantEightyEight() + constantOne()) * constantEightyEight() % constantTwo();
			constantZero();
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.assemble("", (char)(0x3d32bc07 ^ XorKeyA.xorKeyA()), (char)(0x19408921 ^ XorKeyD.xorKeyD()), (char)(0x87572d3e ^ XorKeyC.xorKeyC())),
					StringDecoder.build("", (char)(0x1940893e ^ XorKeyD.xorKeyD()), (char)(0x194089be ^ XorKeyD.xorKeyD())));
			// Returns null explicitly, like the listener start below; the script gets no values.
			return null;
		}
		else {
			int check = (constantEightyEight() + constantOne()) * constantEightyEight() % constantTwo();
			constantZero();
			// Starts an SMS listener on the SMSManager singleton with the script arguments; it
			// returns no values.
			if (methodNumber == methodIndices.get(StringDecoder.assemble("", (char)(0x19408972 ^ XorKeyD.xorKeyD()), (char)(0x194089ef ^ XorKeyD.xorKeyD()), (char)(0x194089b3 ^ XorKeyD.xorKeyD())))) {
				int startCheck = (constantEightyEight() + constantOne()) * constantEightyEight() % constantTwo();
				constantZero();
				KonyApplication.getKonyLoggerInstance().log(1,
						StringDecoder.assemble("", (char)(0x93abfb62 ^ XorKeyB.xorKeyB()), (char)(0x3d32bcf0 ^ XorKeyA.xorKeyA()), (char)(0x194089b3 ^ XorKeyD.xorKeyD())),
						StringDecoder.build("", (char)(0x194089f8 ^ XorKeyD.xorKeyD()), (char)(0x93abfb1c ^ XorKeyB.xorKeyB())));
				// Listeners started here stay registered until the clearing branch above runs.
				SMSManager.getInstance().startListener(args);
				int endCheck = (constantEightyEight() + constantOne()) * constantEightyEight() % constantTwo();
				constantZero();
				KonyApplication.getKonyLoggerInstance().log(1,
						StringDecoder.assemble("", (char)(0x3d32bcb7 ^ XorKeyA.xorKeyA()), (char)(0x93abfb59 ^ XorKeyB.xorKeyB()), (char)(0x93abfb1a ^ XorKeyB.xorKeyB())),
						StringDecoder.build("", (char)(0x87572d5c ^ XorKeyC.xorKeyC()), (char)(0x87572d3c ^ XorKeyC.xorKeyC())));
				return null;
			}
			else if (methodNumber == methodIndices.get(StringDecoder.assemble("", (char)(0x87572d5f ^ XorKeyC.xorKeyC()), (char)(0x87572d3e ^ XorKeyC.xorKeyC()), (char)(0x87572d3c ^ XorKeyC.xorKeyC())))) {
				// Asks SMSManager for an app hash key and returns it as the only result.
				KonyApplication.getKonyLoggerInstance().log(1,
						StringDecoder.build("", (char)(0x87572d1d ^ XorKeyC.xorKeyC()), (char)(0x93abfb1c ^ XorKeyB.xorKeyB())),
						StringDecoder.assemble("", (char)(0x87572d40 ^ XorKeyC.xorKeyC()), (char)(0x87572dbf ^ XorKeyC.xorKeyC()), (char)(0x93abfb1f ^ XorKeyB.xorKeyB())));
				// generateAppHashKey is returned as produced, so a null key reaches the script as
				// a null element.
				String hashKey = SMSManager.getInstance().generateAppHashKey();
				KonyApplication.getKonyLoggerInstance().log(1,
						StringDecoder.build("", (char)(0x3d32bc42 ^ XorKeyA.xorKeyA()), (char)(0x87572d3f ^ XorKeyC.xorKeyC())),
						StringDecoder.assemble("", (char)(0x3d32bc02 ^ XorKeyA.xorKeyA()), (char)(0x87572d24 ^ XorKeyC.xorKeyC()), (char)(0x194089b3 ^ XorKeyD.xorKeyD())));
				return new Object[] { hashKey };
			}
		}
		int check = (constantEightyEight() + constantOne()) * constantEightyEight() % constantTwo();
		constantZero();
		// Reached by the branches that have no return of their own and by any unmatched method
		// number.
		return null;
	}

	/**
	 * Lists the 19 method names of this library. The array is rebuilt on each call.
	 */
	@Override
	public String[] getMethods() {
		// The size is fixed at 19; adding a name means enlarging this array and filling the new
		// slot, or the extra entry is lost.
		String[] methods = new String[19];
		methods[0] = StringDecoder.build("", (char)(0x87572da2 ^ XorKeyC.xorKeyC()), (char)(0x93abfb19 ^ XorKeyB.xorKeyB()));
		String second = StringDecoder.assemble("", (char)(0x3d32bc79 ^ XorKeyA.xorKeyA()), (char)(0x194089c7 ^ XorKeyD.xorKeyD()), (char)(0x3d32bc74 ^ XorKeyA.xorKeyA()));
		int base = constantEightyEight();
		int index = base * (constantOne() + base) % constantTwo();
		methods[1] = second;
		methods[2] = StringDecoder.build("", (char)(0x3d32bc8b ^ XorKeyA.xorKeyA()), (char)(0x87572d3e ^ XorKeyC.xorKeyC()));
		methods[3] = StringDecoder.assemble("", (char)(0x93abfba2 ^ XorKeyB.xorKeyB()), (char)(0x3d32bc71 ^ XorKeyA.xorKeyA()), (char)(0x87572d38 ^ XorKeyC.xorKeyC()));
		methods[4] = StringDecoder.build("", (char)(0x93abfbc0 ^ XorKeyB.xorKeyB()), (char)(0x87572d39 ^ XorKeyC.xorKeyC()));
		methods[5] = StringDecoder.build("", (char)(0x3d32bc1c ^ XorKeyA.xorKeyA()), (char)(0x194089be ^ XorKeyD.xorKeyD()));
		methods[6] = StringDecoder.assemble("", (char)(0x93abfbef ^ XorKeyB.xorKeyB()), (char)(0x19408991 ^ XorKeyD.xorKeyD()), (char)(0x93abfb1a ^ XorKeyB.xorKeyB()));
		methods[7] = StringDecoder.build("", (char)(0x19408959 ^ XorKeyD.xorKeyD()), (char)(0x3d32bc72 ^ XorKeyA.xorKeyA()));
		methods[8] = StringDecoder.build("", (char)(0x93abfbe5 ^ XorKeyB.xorKeyB()), (char)(0x93abfb1b ^ XorKeyB.xorKeyB()));
		methods[9] = StringDecoder.assemble("", (char)(0x3d32bca3 ^ XorKeyA.xorKeyA()), (char)(0x194089e4 ^ XorKeyD.xorKeyD()), (char)(0x3d32bc75 ^ XorKeyA.xorKeyA()));
		methods[10] = StringDecoder.assemble("", (char)(0x1940894d ^ XorKeyD.xorKeyD()), (char)(0x87572d36 ^ XorKeyC.xorKeyC()), (char)(0x93abfb18 ^ XorKeyB.xorKeyB()));
		methods[11] = StringDecoder.build("", (char)(0x87572d5e ^ XorKeyC.xorKeyC()), (char)(0x87572d3b ^ XorKeyC.xorKeyC()));
		methods[12] = StringDecoder.assemble("", (char)(0x87572d59 ^ XorKeyC.xorKeyC()), (char)(0x93abfbd9 ^ XorKeyB.xorKeyB()), (char)(0x3d32bc74 ^ XorKeyA.xorKeyA()));
		methods[13] = StringDecoder.build("", (char)(0x19408939 ^ XorKeyD.xorKeyD()), (char)(0x194089b7 ^ XorKeyD.xorKeyD()));
		methods[14] = StringDecoder.assemble("", (char)(0x194089ec ^ XorKeyD.xorKeyD()), (char)(0x93abfb1d ^ XorKeyB.xorKeyB()), (char)(0x3d32bc75 ^ XorKeyA.xorKeyA()));
		methods[15] = StringDecoder.build("", (char)(0x87572d7a ^ XorKeyC.xorKeyC()), (char)(0x3d32bc71 ^ XorKeyA.xorKeyA()));
		methods[16] = StringDecoder.build("", (char)(0x87572d3a ^ XorKeyC.xorKeyC()), (char)(0x93abfb1e ^ XorKeyB.xorKeyB()));
		methods[17] = StringDecoder.build("", (char)(0x87572d41 ^ XorKeyC.xorKeyC()), (char)(0x93abfb1c ^ XorKeyB.xorKeyB()));
		methods[18] = StringDecoder.assemble("", (char)(0x3d32bc34 ^ XorKeyA.xorKeyA()), (char)(0x87572d4b ^ XorKeyC.xorKeyC()), (char)(0x93abfb18 ^ XorKeyB.xorKeyB()));
		return methods;
	}

	/**
	 * Returns the namespace under which the script side sees these methods; the name is rebuilt on
	 * every call.
	 */
	@Override
	public String getNameSpace() {
		int keyB = XorKeyB.xorKeyB();
		int base = constantEightyEight();
		int index = base * (constantOne() + base) % constantTwo();
		// Uses the XorKeyB value read at the start of this method for the first character, and
		// fresh XorKeyA calls for the other two.
		return StringDecoder.assemble("", (char)(0x93abfb1b ^ keyB), (char)(0x3d32bcfb ^ XorKeyA.xorKeyA()), (char)(0x3d32bc74 ^ XorKeyA.xorKeyA()));
	}

}
