/*
 * Manages one-time-password SMS listening through the SMS Retriever and SMS User Consent APIs and
 * reports each outcome to a script callback. startListener parses the script arguments into an
 * SMSConfig and starts the chosen listener; once registration succeeds, it files the config in a
 * per-type list and in activeConfigs, where SMSBroadcastReceiver later finds it. Results travel
 * through invokeSmsCallbackByType to invokeSmsCallback, which builds a status table, extracts the
 * OTP on success and posts the callback to the main handler. Consent configs pass through
 * showUserConsentDialog, wait in pendingUserConsentConfigs while no foreground activity is
 * available, and finish in handleActivityResult.
 */
package com.solvavo.api.sms;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.bridge.AppSignatureHelper;

public class SMSManager {

  /**
   * appHashHelper and appHashKey are set together on the first generateAppHashKey call and reused
   * afterwards.
   */
  private static AppSignatureHelper appHashHelper = null;
  private static String appHashKey;
  private static SMSManager instance = null;

  // For listenerTypes
  static final List<SMSConfig> retrieverConfigs = new ArrayList<SMSConfig>();
  /**
   * Lists are kept in registration order, and the receiver and invokeSmsCallbackByType take from
   * the front; changes are made while holding the list's own lock.
   */
  static final List<SMSConfig> userConsentConfigs = new ArrayList<SMSConfig>();
  /**
   * Holds consent configs whose dialog could not be shown yet; triggerPendingDialogs drains it.
   */
  private static final List<SMSConfig> pendingUserConsentConfigs = new ArrayList<SMSConfig>();
  /**
   * Holds registered configs of both listener types; invokeSmsCallbackByType picks from it when
   * called with type 24 or 25.
   */
  static final List<SMSConfig> activeConfigs = new ArrayList<SMSConfig>();
  /**
   * Maps the request code passed to startActivityForResult to the config waiting for that dialog's
   * result.
   */
  private static Hashtable<Integer, SMSConfig> pendingDialogRequests = new
      Hashtable<Integer, SMSConfig>();

  /**
   * Holds one listener request: its options from parseConfig, the callback, and the latest status,
   * message and OTP reported to that callback. Defaults are numeric OTP (20), retriever listener
   * (23), a six-character OTP limit and status 1.
   */
  class SMSConfig {

    Intent consentIntent = null;
    Function callback = null;
    int otpSizeLimit = 6;
    String otpRegex = null;
    int otpType = 20;
    int listenerType = 23;
    String senderDetails = null;
    boolean hasCustomRegex = false;
    String smsMessage = null;
    int statusCode = 1;
    String statusMessage = null;
    String otp;

    SMSConfig() {
    }
  }

  public static SMSManager getInstance() {
    if (null == instance) {
      instance = new SMSManager();
    }
    return instance;
  }

  /**
   * Throws LuaError for bad arguments or an unsupported listenerType before any listener starts.
   * The callback is called once with status 1 or 2 when registration settles. Only a successful
   * registration files the config where later broadcasts can find it.
   */
  public synchronized void startListener(Object[] params) {
    KonyApplication.getInstance().log(0, "SMSManager", "SMSManager.startSMSListener() called");
    final SMSConfig smsCfg = parseConfig(params);
    Task<Void> task = null;
    // 23: SMS Retriever, 22: SMS User Consent
    if (smsCfg.listenerType == 23) {
      task = com.google.android.gms.auth.api.phone.SmsRetriever.getClient(KonyMain.getAppContext()).startSmsRetriever();
    } else if (smsCfg.listenerType == 22) {
      task = com.google.android.gms.auth.api.phone.SmsRetriever.getClient(KonyMain.getAppContext())
          .startSmsUserConsent(smsCfg.senderDetails);
    } else {
      // A listenerType other than 22 or 23 is reported as an invalid argument.
      throw new LuaError(101, "Error",
          "Invalid type of arguments to API kony.phone.retrieveSMS()");
    }
    task.addOnSuccessListener(new OnSuccessListener() {
      @Override
      public void onSuccess(Object o) {
        onRegistrationSuccess();
      }

      // The registration callback is posted before the config joins the lists. Any SMS result
      // found through those lists is therefore posted after it.
      public void onRegistrationSuccess() {
        KonyApplication.getInstance().log(0, "SMSManager", "SMS Listener registration success...");
        smsCfg.statusCode = 1;
        invokeSmsCallback(smsCfg);
        if (smsCfg.listenerType == 22) {
          synchronized (userConsentConfigs) {
            userConsentConfigs.add(smsCfg);
          }
        } else {
          synchronized (retrieverConfigs) {
            retrieverConfigs.add(smsCfg);
          }
        }
        synchronized (activeConfigs) {
          activeConfigs.add(smsCfg);
        }
      }
    });

    task.addOnFailureListener(new OnFailureListener() {
      @Override
      public void onFailure(Exception e) {
        KonyApplication.getInstance().log(0, "SMSManager", "SMS listener registration " +
            "failed...");
        smsCfg.statusCode = 2;
        invokeSmsCallback(smsCfg);
      }
    });
  }

  /**
   * Validates the script arguments: the first must be a Function, and an optional second must be a
   * table of options. Keys missing from the table (LuaNil) keep the SMSConfig defaults.
   */
  private SMSConfig parseConfig(Object[] params) {
    KonyApplication.getInstance().log(0, "SMSManager", "SMSManager.getSMSConfigFromParams() called");
    LuaTable OTPConfig = null;
    if (params == null || params.length == 0 || params[0] == null || params[0] == LuaNil.nil) {
      throw new LuaError(100, "Error",
          "Invalid number of arguments to API kony.phone.retrieveSMS()");
    } else if (!(params[0] instanceof Function)) {
      throw new LuaError(101, "Error",
          "Invalid type of arguments to API kony.phone.retrieveSMS()");
    }
    SMSConfig smsCfg = new SMSConfig();
    smsCfg.callback = ((Function) params[0]);
    if (params.length > 1) {
      if (!(params[1] instanceof LuaTable)) {
        throw new LuaError(101, "Error",
            "Invalid type of arguments to API kony.phone.retrieveSMS()");
      } else {
        OTPConfig = (LuaTable) params[1];
      }
    }
    //Defaults already set in VAR definition...
    if (OTPConfig != null) {
      if (OTPConfig.getTable("OTPSizeLimit") != LuaNil.nil) {
        // The option value is read as a Double and truncated to int.
        smsCfg.otpSizeLimit = ((Double) CommonUtil.convertOrDefault
            (OTPConfig.getTable("OTPSizeLimit"), 1, 6)).intValue();
      }
      if (OTPConfig.getTable("OTPType") != LuaNil.nil) {
        smsCfg.otpType = ((Double) CommonUtil.convertOrDefault(OTPConfig.getTable("OTPType"),
            1, 20)).intValue();
      }
      if (OTPConfig.getTable("OTPRegex") != LuaNil.nil) {
        smsCfg.otpRegex = CommonUtil.convertOrDefault(OTPConfig.getTable("OTPRegex"), 2,
            " [\\d]+(?=\\p{Punct}?(\\s|$))").toString();
        // Any OTPRegex option disables the length check in extractOtp, even when its value equals
        // the numeric default.
        smsCfg.hasCustomRegex = true;
      }
      if (OTPConfig.getTable("SMSListenerType") != LuaNil.nil) {
        smsCfg.listenerType =
            ((Double) CommonUtil.convertOrDefault(OTPConfig.getTable("SMSListenerType"), 1,
                23)).intValue();
      }
      // Sender details are only read when the listener type is 22; otherwise senderDetails stays
      // null.
      if (smsCfg.listenerType == 22 &&
          OTPConfig.getTable("SMSSenderDetails") != LuaNil.nil) {
        smsCfg.senderDetails = (String) CommonUtil.convertOrDefault(OTPConfig.getTable
            ("SMSSenderDetails"), 2, null);
      }
    }
    // An empty custom regex also falls back to the type's default pattern, but hasCustomRegex
    // stays true, so no length limit applies.
    if (smsCfg.otpRegex == null || smsCfg.otpRegex.isEmpty()) {
      // 20: numeric OTP, 21: alphanumeric OTP
      if (smsCfg.otpType == 20) {
        smsCfg.otpRegex = " [\\d]+(?=\\p{Punct}?(\\s|$))";
      } else if (smsCfg.otpType == 21) {
        smsCfg.otpRegex = "[a-zA-Z0-9]*\\d[a-zA-Z0-9]*";
      } else {
        KonyApplication.getInstance().log(2, "SMSManager", "Invalid OTP Type !");
        // Unknown OTP types are logged at level 2 and fall back to the numeric pattern.
        smsCfg.otpRegex = " [\\d]+(?=\\p{Punct}?(\\s|$))";
      }
    }
    return smsCfg;
  }

  /**
   * Picks the config to report on from listenerType: 22 and 23 take the oldest config of that
   * type, 24 the oldest active config and 25 the newest. The chosen config is then removed from
   * all three lists so it is reported once. Any other type, such as 0 from the consent dialog
   * paths, or an empty list, leaves smsCfg as passed in. A null config ends the call without a
   * callback.
   */
  synchronized void invokeSmsCallbackByType(String smsMessage, int stayCode, int listenerType,
                                            SMSConfig smsCfg) {
    KonyApplication.getInstance().log(0, "SMSManager", "SMSManager.invokeSMSCallbackByType() called");
    List<SMSConfig> smsCfgList = null;

    if (listenerType == 22) {
      smsCfgList = userConsentConfigs;
    } else if (listenerType == 23) {
      smsCfgList = retrieverConfigs;
    } else if (listenerType == 25 || listenerType == 24) {
      smsCfgList = activeConfigs;
    }

    if (smsCfgList != null &&
        !smsCfgList.isEmpty()) {
      synchronized (smsCfgList) {
        int index = 0;
        if (listenerType == 25) {
          index = smsCfgList.size() - 1;
        }
        smsCfg = smsCfgList.remove(index);
      }
      synchronized (activeConfigs) {
        activeConfigs.remove(smsCfg);
      }
      synchronized (retrieverConfigs) {
        retrieverConfigs.remove(smsCfg);
      }
      synchronized (userConsentConfigs) {
        userConsentConfigs.remove(smsCfg);
      }

    }
    if (smsCfg == null) {
      return;
    }
    // Status 0 makes invokeSmsCallback run OTP extraction, which needs a non-null smsMessage for
    // the matcher.
    smsCfg.statusCode = stayCode;
    smsCfg.smsMessage = smsMessage;
    invokeSmsCallback(smsCfg);
  }

  /**
   * Builds {status = {code, message}} and, for status 0 only, SMS = {message, OTP}, storing the
   * message and OTP back on the config. The table is sent to the main handler under key "key0",
   * with the callback as msg.obj.
   */
  private synchronized void invokeSmsCallback(SMSConfig smsCfg) {
    KonyApplication.getInstance().log(0, "SMSManager", "SMSManager.invokeSMSCallback() called");
    if (smsCfg == null) {
      return;
    }
    LuaTable callbackContent = new LuaTable();
    LuaTable smsStatus = new LuaTable();
    smsStatus.setTable("code", smsCfg.statusCode);
    smsStatus.setTable("message", smsCfg.statusMessage =
        getStatusMessage(smsCfg.statusCode));

    if (smsCfg.statusCode == 0) {
      LuaTable smsContent = new LuaTable();
      smsContent.setTable("message", smsCfg.smsMessage);
      smsContent.setTable("OTP", smsCfg.otp = extractOtp(smsCfg));
      callbackContent.setTable("SMS", smsContent);
    }

    KonyApplication.getInstance().log(0, "SMSManager", "SMS_STATUS:: message:" +
        smsCfg.statusMessage + ", code:" + smsCfg.statusCode);
    callbackContent.setTable("status", smsStatus);
    Message msg = Message.obtain();
    msg.what = 1;
    msg.obj = smsCfg.callback;
    Bundle data = new Bundle();
    data.putSerializable("key" + 0, callbackContent);
    msg.setData(data);
    KonyMain.getMainHandler().sendMessage(msg);
  }

  /**
   * Codes 0 to 7 have fixed names. Any other code, such as the 8 sent for unrecognised broadcast
   * statuses, becomes UNKNOWN_ERROR.
   */
  private String getStatusMessage(int statusCode) {
    KonyApplication.getInstance().log(0, "SMSManager", "SMSManager.getSMSStatusMessage() called");
    String statusMessage;
    switch (statusCode) {
      case 0:
        statusMessage = "SMS_RETRIEVED_SUCCESSFULLY";
        break;
      case 1:
        statusMessage = "SMS_LISTENER_REGISTRATION_SUCCESS";
        break;
      case 2:
        statusMessage = "SMS_LISTENER_REGISTRATION_FAILURE";
        break;
      case 3:
        statusMessage = "SMS_TIMEOUT";
        break;
      case 4:
        statusMessage = "SMS_DEVELOPER_ERROR";
        break;
      case 5:
        statusMessage = "SMS_ERROR";
        break;
      case 6:
        statusMessage = "SMS_USER_CANCELLED";
        break;
      case 7:
        statusMessage = "ACTIVITY_NOT_FOUND";
        break;
      default:
        statusMessage = "UNKNOWN_ERROR";
        break;
    }
    return statusMessage;
  }

  private String extractOtp(SMSConfig smsCfg) {
    KonyApplication.getInstance().log(0, "SMSManager", "SMSManager.extractOTPFromSMS() called");
    String otp = null;
    // With the default numeric regex, "Code 123456 expires" matches " 123456", trimmed to
    // "123456" and kept since 6 is not above the default limit of 6.
    Pattern p = Pattern.compile(smsCfg.otpRegex);
    Matcher m = p.matcher(smsCfg.smsMessage);
    if (m.find()) {
      otp = m.group(0).trim();
      // Only the default patterns are length-checked, so a seven-digit match against the limit of
      // 6 yields a null OTP. The default numeric pattern needs a leading space, so a code at the
      // very start of the message is not matched.
      if(!smsCfg.hasCustomRegex && otp.length() > smsCfg.otpSizeLimit) {
        otp = null;
        KonyApplication.getInstance().log(0, "SMSManager", "OTP retrieved doesn't meet desired length!");
      }
    }

    return otp;
  }

  /**
   * Shows the consent dialog only when appState is 1 and an activity is available; otherwise the
   * config is parked for triggerPendingDialogs. If no activity can handle the intent, status 7
   * (ACTIVITY_NOT_FOUND) is sent through type 0, so the passed config itself is reported.
   */
  void showUserConsentDialog(SMSConfig smsCfg) {
    if (KonyMain.appState == 1) {
      try {
        KonyMain ctx = KonyMain.getActivityContext();
        if (ctx != null) {
          KonyApplication.getInstance().log(0, "SMSManager", "showing UserConsent Dialog");
          // Request codes count up from SMS_CONSENT_REQUEST_CODE_BASE by the number of dialogs
          // still awaiting a result. handleActivityResult removes entries, so a code can come back
          // once its dialog has returned.
          int dialogRequestCode = KonyMain.SMS_CONSENT_REQUEST_CODE_BASE + pendingDialogRequests.size();
          ctx.startActivityForResult(smsCfg.consentIntent, dialogRequestCode);
          synchronized (pendingDialogRequests) {
            // The entry is recorded only after startActivityForResult returns, so a launch that
            // throws leaves no entry behind.
            pendingDialogRequests.put(dialogRequestCode, smsCfg);
          }
        } else {
          //Error case...
          KonyApplication.getInstance().log(0, "SMSManager", "Error case: Added pending " +
              "UserConsent Dialog");
          synchronized (pendingUserConsentConfigs) {
            pendingUserConsentConfigs.add(smsCfg);
          }
        }
      } catch (ActivityNotFoundException anfe) {
        KonyApplication.getInstance().log(0, "SMSManager", "" + anfe.getMessage());
        getInstance().invokeSmsCallbackByType(null, 7,
            0, smsCfg);
      }
    } else {
      //Background case...
      KonyApplication.getInstance().log(0, "SMSManager", "Background case: Added pending " +
          "UserConsent Dialog");
      synchronized (pendingUserConsentConfigs) {
        pendingUserConsentConfigs.add(smsCfg);
      }
    }

  }

  /**
   * The pending list is copied and cleared under its lock before any dialog is shown. A config
   * parked again by showUserConsentDialog then lands in the now-empty list, not in the copy being
   * iterated.
   */
  public synchronized void triggerPendingDialogs() {
    List<SMSConfig> localPendingWithUserConsentSMSConfigList;
    synchronized (pendingUserConsentConfigs) {
      if (pendingUserConsentConfigs.isEmpty()) {
        return;
      }
      localPendingWithUserConsentSMSConfigList = new ArrayList<SMSConfig>
          (pendingUserConsentConfigs);
      pendingUserConsentConfigs.clear();
    }
    KonyApplication.getInstance().log(0, "SMSManager", "Triggering Pending UserConsent Dialogs");

    for (SMSConfig smsConfig : localPendingWithUserConsentSMSConfigList) {
      showUserConsentDialog(smsConfig);
    }
  }

  public synchronized void handleActivityResult(int requestCode, int resultCode, Intent data) {
    // Request codes absent from pendingDialogRequests belong to other requests and are ignored.
    SMSConfig smsCfg = pendingDialogRequests.remove(requestCode);
    if (smsCfg != null) {
      String smsMessage = null;
      int stayCode;
      if (resultCode ==
          Activity.RESULT_OK) {
        // RESULT_OK reports status 0 with the message extra; any other result reports 6
        // (SMS_USER_CANCELLED). Type 0 makes invokeSmsCallbackByType report the looked-up config
        // itself.
        smsMessage =
            data.getStringExtra(com.google.android.gms.auth.api.phone.SmsRetriever.EXTRA_SMS_MESSAGE);
        stayCode = 0;
      } else { // Bad case by default: RESULT_CANCELED
        stayCode = 6;
      }
      invokeSmsCallbackByType(smsMessage, stayCode, 0, smsCfg);
    }
  }

  public synchronized String generateAppHashKey() {
    KonyApplication.getInstance().log(0, "SMSManager", "SMSManager.generateAppHashKey() called");
    if (appHashHelper == null) {
      appHashHelper = new AppSignatureHelper(KonyMain.getAppContext());
      // Only the first hash is kept, and it is returned on every later call.
      appHashKey = appHashHelper.getAppSignatureHashes().get(0);
    }
    return appHashKey;
  }

  /**
   * With exactly one Double argument, only the list for type 22 or 23 is cleared. No argument, any
   * other count or any other number clears both. activeConfigs and the pending consent structures
   * are left as they are.
   */
  public synchronized void clearSmsListeners(Object[] params) {
    KonyApplication.getInstance().log(0, "SMSManager", "SMSManager.clearSMSListeners() called");
    int listenerType = -1; // -1 = ALL
    if (params != null && params.length == 1) {
      if (!(params[0] instanceof Double)) {
        throw new LuaError(101, "Error",
            "Invalid type of arguments to API kony.phone.retrieveSMS()");
      }
      listenerType = ((Double) CommonUtil.convertOrDefault(params[0], 1, 0)).intValue();
    }
    if (listenerType == 22) {
      synchronized (userConsentConfigs) {
        userConsentConfigs.clear();
      }
    } else if (listenerType == 23) {
      synchronized (retrieverConfigs) {
        retrieverConfigs.clear();
      }
    } else {
      synchronized (userConsentConfigs) {
        userConsentConfigs.clear();
      }
      synchronized (retrieverConfigs) {
        retrieverConfigs.clear();
      }
    }
  }
}
