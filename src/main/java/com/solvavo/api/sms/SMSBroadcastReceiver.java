/*
 * Receives SMS Retriever broadcasts and routes each one to SMSManager. A successful broadcast that
 * carries a consent intent hands the oldest waiting user-consent config to the consent dialog. A
 * successful broadcast without one delivers the message text to the oldest retriever config. Error
 * statuses are turned into SMSManager status codes and sent to a waiting config's callback.
 * Configs live in SMSManager's shared static lists, which this class locks before changing them.
 */
package com.solvavo.api.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.solvavo.android.KonyApplication;

public class SMSBroadcastReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    // Broadcasts with any other action are ignored, so nothing happens unless this is the
    // retriever's SMS action.
    if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
      Bundle extras = intent.getExtras();
      if (extras == null) {
        return;
      }

      Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
      // A broadcast without a status cannot be classified, so it is dropped without reaching any
      // callback.
      if(status == null) {
        return;
      }

      Intent consentIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
      int statusCode = status.getStatusCode();
      KonyApplication.getInstance().log(0, "SMSBroadcastReceiver", "SMS Receiver onReceive() called with StatusCode = " + statusCode + " User Consent Intent present : " + (consentIntent != null));
      switch (statusCode) {
        case CommonStatusCodes.SUCCESS:
          if (consentIntent != null &&
              !SMSManager.userConsentConfigs.isEmpty()) {
            SMSManager.SMSConfig mSmsCfg = null;
            synchronized (SMSManager.userConsentConfigs) {
              // The list is checked again under its lock because another thread may have emptied
              // it since the unlocked check above. In that case mSmsCfg stays null and the
              // broadcast is dropped.
              if (!SMSManager.userConsentConfigs.isEmpty()) {
                mSmsCfg = SMSManager.userConsentConfigs.remove(0);
              }
            }
            if (mSmsCfg == null) {
              return;
            }
            synchronized (SMSManager.activeConfigs) {
              // The config leaves the active list once it is bound to this broadcast, so a later
              // timeout or unknown status cannot pick it from there.
              SMSManager.activeConfigs.remove(mSmsCfg);
            }
            mSmsCfg.consentIntent = consentIntent;
            SMSManager.getInstance().showUserConsentDialog(mSmsCfg);
          } else if (consentIntent == null && !SMSManager.retrieverConfigs.isEmpty()) {
            String smsMessage = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
            // statusCode is SUCCESS here, which is 0, so the callback reports
            // SMS_RETRIEVED_SUCCESSFULLY and an OTP is extracted from smsMessage.
            SMSManager.getInstance().invokeSmsCallbackByType(smsMessage, statusCode, 23, null);
          }
          break;
        case CommonStatusCodes.DEVELOPER_ERROR:
          // Broadcast statuses are translated to SMSManager codes. Codes 4 and 5 go to the oldest
          // retriever config. Timeout becomes 3 and goes to the oldest active config via type 24.
          // Anything else becomes 8, reported as UNKNOWN_ERROR, and goes to the newest active
          // config via type 25.
          SMSManager.getInstance().invokeSmsCallbackByType(null, 4, 23, null);
          break;
        case CommonStatusCodes.ERROR:
          SMSManager.getInstance().invokeSmsCallbackByType(null, 5, 23, null);
          break;
        case CommonStatusCodes.TIMEOUT:
          SMSManager.getInstance().invokeSmsCallbackByType(null, 3, 24, null);
          break;
        default:
          SMSManager.getInstance().invokeSmsCallbackByType(null, 8, 25, null);
          break;
      }
    }
  }

}
