/*
 * Receives push messages and either hands their payload to the script layer or builds and posts a
 * system notification from it. onMessageReceived flattens the data map into parallel key and value
 * arrays; in notification mode 1 they go straight to the push callback, a content-available value
 * of "1" is processed as a silent push, and anything else is shown through
 * showPushMessageNotification. The notification's text, icon, sound, priority, colour and category
 * actions come from string resources, app state and the notification settings store. Its id and
 * the request codes of its pending intents come from two static counters bounded by the configured
 * notification count.
 */
package com.solvavo.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.StartupInitializer;
import com.solvavo.api.service.KonyLocalService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import com.solvavo.notification.KonyNotificationSettingsDB;
import app.bridge.TransformUtil;
import com.solvavo.notification.KonyNotificationSettingsManager;
import app.bridge.FcmIntentHandler;
import com.solvavo.pushNotification.KonyPushManager;
import com.solvavo.api.ui.LuaSkin;

public class KonyFCMService extends FirebaseMessagingService{

  /**
   * counter to maintain system notification count
   */
  private static int notificationCounter = 0;
  /**
   * counter to maintain system notification action count
   */
  private static int actionCounter = 0;

  /**
   * Compared with the third field of a stored action: 0 puts the action on the wearable extender
   * only, any other value also adds it to the notification itself.
   */
  public static final Integer ACTION_VISIBLEON_WATCH_ONLY = 0;
  public static final Integer ACTION_VISIBLEON_BOTH = 1;

  String logTag = "KonyFCMService";

  @Override
  public void handleIntent(Intent intent) {
    // Runs the bridge handler before the base class dispatches the intent to the callbacks below.
    FcmIntentHandler.handle();
    super.handleIntent(intent);
  }

  @Override
  public void onNewToken(String token){
    super.onNewToken(token);
  }

  @Override
  public void onMessageReceived(RemoteMessage message){
    super.onMessageReceived(message);
    KonyApplication.getLogger().log(0, logTag, "KonyFCMService.onMessageReceived() called");
    // Index 0 holds the keys and index 1 the values; both are null when the data map is empty.
    ArrayList<String[]> pushMessagePayload = extractPayload(message.getData());
    // In mode 1 every message goes to the script callback, with no notification and no
    // content-available check.
    if(KonyPushManager.getNotificationMode() == 1){
      KonyPushManager.invokePushCallback(pushMessagePayload.get(0), pushMessagePayload.get(1), null);
    }else {
      // remember whether the push arrived while the app was in the foreground
      if (KonyMain.appLifecycleState == 1) {
        KonyMain.pushReceivedInForeground = true;
      } else {
        KonyMain.pushReceivedInForeground = false;
      }
      if (message.getData().keySet().contains("content-available")) {
        String content_available = message.getData().get("content-available");
        // Only the exact value "1" marks a silent push; any other content-available value falls
        // through to a visible notification.
        if (content_available.equals("1")) {  // this is to process silent push
          // The local service is started at most once per process, guarded by the static flag, and
          // only when the target or device SDK is below 26, where starting a service from the
          // background is still permitted.
          if (!KonyMain.localServiceStarted && (KonyMain.targetSdkVersion < 26 || KonyMain.deviceSdkVersion < 26)) {
            Intent intent = new Intent(getApplicationContext(), KonyLocalService.class);
            getApplicationContext().startService(intent);
            KonyMain.localServiceStarted = true;
          }
          KonyPushManager.processSilentPush(pushMessagePayload.get(0), pushMessagePayload.get(1), null);
        } else {
          showPushMessageNotification(getApplicationContext(), message.getData());
        }
      } else {
        // show the notification
        showPushMessageNotification(getApplicationContext(), message.getData());
      }
    }
  }

  /**
   * This method will extract the payload in a string array
   * @param payload: This is the actual payload from messaging service or from notification manager
   * @return a list holding the keys array followed by the values array
   */
  private final ArrayList<String[]> extractPayload(final Map<String, String> payload) {
    // Arrays are sized to the key count and filled in the map's iteration order, so
    // {"a":"1","b":"2"} gives [["a","b"],["1","2"]]; i advances only for non-null keys, so a null
    // key would leave a trailing null slot.
    ArrayList<String[]> extractedPayLoad = new ArrayList<String[]>(2);
    String[] arrKeys = null;
    String [] arrValues = null;
    Set<String> keyset = payload.keySet();
    if (keyset != null && !keyset.isEmpty()) {
      Iterator<String> keyIterator = keyset.iterator();
      if (keyIterator.hasNext()) {
        arrKeys = new String[keyset.size()];
        arrValues = new String[keyset.size()];
      }
      if (arrKeys != null && arrValues != null) {
        String key = null;
        int i = 0;
        while (keyIterator.hasNext()) {
          key = keyIterator.next();
          if(key != null) {
            arrKeys[i] = key;
            arrValues[i] = payload.get(key);
            i++;
          }
        }
      }
    }
    // Both slots are always added, so callers can read get(0) and get(1) without a size check.
    extractedPayLoad.add(arrKeys);
    extractedPayLoad.add(arrValues);
    return extractedPayLoad;
  }

  /**
   * To show the push notification Optional to the developer. Developer can use by specifying property "notify_push_msg" in strings.xml
   * @param applicationContext
   */
  public void showPushMessageNotification(final Context applicationContext, Map<String, String> payLoad){
    final String pkgName = applicationContext.getPackageName();

    // This and the other unguarded getString calls below require their resource to exist, since
    // getString on an id of 0 throws Resources.NotFoundException; only "true" in any case enables
    // the notification.
    int resource = applicationContext.getResources().getIdentifier("notify_push_msg", "string", pkgName);
    String app_notify_push_msg = applicationContext.getString(resource);
    if(app_notify_push_msg != null && app_notify_push_msg.equalsIgnoreCase("true")){
      int iconId = 0;
      String smallIconName = null;

      resource = applicationContext.getResources().getIdentifier("notify_push_msg_icon", "string", pkgName);
      if (resource != 0) {
        smallIconName = applicationContext.getString(resource);
      }
      // Falls back to app_notify_push_msg_icon when notify_push_msg_icon is absent or holds the
      // literal "icon".
      if(smallIconName == null || smallIconName.equals("icon")){
        resource = applicationContext.getResources().getIdentifier("app_notify_push_msg_icon", "string", pkgName);
        smallIconName = applicationContext.getString(resource);
      }
      // The name is resolved as a drawable; if no drawable matches (id 0), the app's launcher icon
      // name is used instead.
      iconId = applicationContext.getResources().getIdentifier(smallIconName, "drawable", pkgName);
      if(iconId == 0) {
        iconId = applicationContext.getResources().getIdentifier(KonyMain.getAppIconName(), "drawable", pkgName);
      }

      resource = applicationContext.getResources().getIdentifier("notify_push_msg_title_from_payload", "string", pkgName);
      String pushTitleFromPayload = applicationContext.getString(resource);
      String notificationTitle = null;
      String notificationDesc = null;
      int cpt = 0;
      String defaultField = null;

      // When this app-state flag is true (default from the settings manager), the payload's
      // "title" and "content" keys take precedence over every resource-driven choice below.
      Boolean respectDefaultTitleAndDescKeys = StartupInitializer.appState.getBoolean("respect_default_push_title_and_description_keys",
        KonyNotificationSettingsManager.pickTitleAndDescriptionFromPushPayloadKey.booleanValue());
      if (respectDefaultTitleAndDescKeys) {
        notificationTitle = payLoad.get("title");
        notificationDesc = payLoad.get("content");
      }
      // Title order: first non-null value among the comma-separated keys in
      // notify_push_msg_title_keys, then notify_push_msg_default_title, then payload "title". For
      // keys "alert,subject" and payload {subject: "Hi"} the title is "Hi"; keys are not trimmed,
      // so "alert, subject" would look up " subject".
      if(notificationTitle == null){
        if(pushTitleFromPayload != null && pushTitleFromPayload.equalsIgnoreCase("true")){
          int subResource = applicationContext.getResources().getIdentifier("notify_push_msg_title_keys", "string", pkgName);
          if(subResource != 0){
            String titles = applicationContext.getString(subResource);
            if(titles != null && titles.trim().length() > 0) {
              String[] titleSet = titles.split(",");
              for (cpt = 0; cpt < titleSet.length; cpt++) {
                notificationTitle = payLoad.get(titleSet[cpt]);
                if (notificationTitle != null) {
                  break;
                }
              }
            }
          }
        }
        if (notificationTitle == null) {
          int subResource = applicationContext.getResources().getIdentifier("notify_push_msg_default_title", "string", pkgName);
          notificationTitle =  applicationContext.getString(subResource);
        }
        if(notificationTitle == null){
          notificationTitle = payLoad.get("title");
        }
      }
      resource = applicationContext.getResources().getIdentifier("notify_push_msg_desc_from_payload", "string", pkgName);
      String pushDescFromPayload = applicationContext.getString(resource);
      // With desc-from-payload "true", the order is the configured key list, then payload
      // "content", then the value of the first key in the map's iteration order; whatever is still
      // null takes notify_push_msg_default_desc.
      if(notificationDesc == null){
        if(pushDescFromPayload != null && pushDescFromPayload.equalsIgnoreCase("true")){
          int subResource = applicationContext.getResources().getIdentifier("notify_push_msg_desc_keys", "string", pkgName);
          if(subResource != 0){
            String descs = applicationContext.getString(subResource);
            if(descs != null && descs.trim().length() > 0) {
              String[] descSet = descs.split(",");
              for (cpt = 0; cpt < descSet.length; cpt++) {
                notificationDesc = payLoad.get(descSet[cpt]);
                if (notificationDesc != null) {
                  break;
                }
              }
            }
          }
          if(notificationDesc == null) {
            notificationDesc = payLoad.get("content");
          }
          if(notificationDesc == null) {
            if (defaultField == null) {
              Set<String> keyset = payLoad.keySet();
              if (keyset != null && !keyset.isEmpty()) {
                Iterator<String> keyIterator = keyset.iterator();
                if (keyIterator.hasNext()) {
                  defaultField = keyIterator.next();
                }
              }
            }
            notificationDesc = payLoad.get(defaultField);
          }
        }
        if (notificationDesc == null) {
          int subResource = applicationContext.getResources().getIdentifier("notify_push_msg_default_desc", "string", pkgName);
          notificationDesc = applicationContext.getString(subResource);
        }
      }

      resource = applicationContext.getResources().getIdentifier("notify_push_msg_sound", "string", pkgName);
      String pushSound = applicationContext.getString(resource);

      resource = applicationContext.getResources().getIdentifier("notify_push_msg_vibrate", "string", pkgName);
      String pushVibrate = applicationContext.getString(resource);

      resource = applicationContext.getResources().getIdentifier("notify_push_msg_lights", "string", pkgName);
      String pushLights = applicationContext.getString(resource);

      resource = applicationContext.getResources().getIdentifier("notify_push_msg_clear", "string", pkgName);
      String pushClear = applicationContext.getString(resource);

      resource = applicationContext.getResources().getIdentifier("notify_push_msg_priority", "string", pkgName);
      // Priority, visibility and background colour default to an empty string when their resource
      // is missing, and empty values are skipped further down.
      String pushPriority = "";
      if (resource != 0) {
        pushPriority = applicationContext.getString(resource);
      }
      resource = applicationContext.getResources().getIdentifier("notify_push_msg_visibility", "string", pkgName);
      String pushVisibility = "";
      if (resource != 0) {
        pushVisibility = applicationContext.getString(resource);
      }
      resource = applicationContext.getResources().getIdentifier("notify_push_msg_background_color", "string", pkgName);
      String notifyBackgroundColor = "";
      if (resource != 0) {
        notifyBackgroundColor = applicationContext.getString(resource);
      }
      // The id is taken before the intents are built because it is the content intent's request
      // code and travels in every action intent's extras.
      int notificationId = nextNotificationId(applicationContext);
      PendingIntent pendingIntent = createNotificationPendingIntent(applicationContext, payLoad, notificationId);
      NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(applicationContext)
        .setSmallIcon(iconId)
        .setAutoCancel(true)
        .setContentText(notificationDesc)
        .setWhen(System.currentTimeMillis())
        .setContentIntent(pendingIntent);
      // The title is left unset when it is null, empty or equals "New Push Message" ignoring case.
      if(notificationTitle != null && !notificationTitle.equalsIgnoreCase("New Push Message") && !notificationTitle.isEmpty()) {
        mBuilder.setContentTitle(notificationTitle);
      }
      // Builds a bitmask of defaults: sound and lights on gives DEFAULT_SOUND | DEFAULT_LIGHTS = 1
      // | 4 = 5; setDefaults is only called when at least one bit is set.
      int notificationDefaults = 0;
      boolean enableVibration = false;
      if (pushSound != null && pushSound.equalsIgnoreCase("true")) {
        notificationDefaults = notificationDefaults | Notification.DEFAULT_SOUND;
      }
      if (pushVibrate != null && pushVibrate.equalsIgnoreCase("true")) {
        notificationDefaults = notificationDefaults | Notification.DEFAULT_VIBRATE;
        enableVibration = true;
      }
      if (pushLights != null && pushLights.equalsIgnoreCase("true")) {
        notificationDefaults = notificationDefaults | Notification.DEFAULT_LIGHTS;
      }
      if (notificationDefaults > 0) {
        mBuilder.setDefaults(notificationDefaults);
      }

      ArrayList<NotificationCompat.Action> lstWearableActions = new ArrayList<NotificationCompat.Action>();
      ArrayList<NotificationCompat.Action> lstActions = new ArrayList<NotificationCompat.Action>();

      String categoryId = payLoad.get("category");
      KonyNotificationSettingsDB ntStore = new KonyNotificationSettingsDB();

      int notificationPriority = 0;
      if (pushPriority != null && !pushPriority.equalsIgnoreCase("")) {
        try {
          // An unparseable priority is logged and leaves notificationPriority at 0, which still
          // feeds the channel importance below.
          notificationPriority = Integer.parseInt(pushPriority);
          mBuilder.setPriority(notificationPriority);
        } catch (NumberFormatException e) {
          KonyApplication.getLogger().log(0, logTag, "NumberFormatException in priority");
        }
      }
      if (pushVisibility != null && !pushVisibility.equalsIgnoreCase("")) {
        try {
          int visibility = Integer.parseInt(pushVisibility);
          mBuilder.setVisibility(visibility);
        } catch (NumberFormatException e) {
          KonyApplication.getLogger().log(0, logTag, "NumberFormatException in visibility");
        }
      }
      // Each stored action row supplies the label at index 0, the icon file name at index 1 and
      // the visibility code at index 2.
      if (categoryId != null && categoryId.length() > 0) {
        String[] actionIds = ntStore.getRegisteredActionsByCategory(categoryId);
        if (actionIds != null) {
          for (String actionId : actionIds) {
            if(actionId.length()>0) {
              String[] action = ntStore.getActionsInfoById(actionId);
              if(action != null) {
                Integer visibilityOn = Integer.valueOf(action[2]);
                PendingIntent actionIntent = createNotificationPendingIntentForAction(applicationContext, payLoad, actionId, notificationId);
                int actionIcon = 0;
                try {
                  //Fetching the drawable id from the icon file name without its extension
                  String iconName = action[1].substring(0, action[1].indexOf("."));
                  actionIcon = applicationContext.getResources().getIdentifier(iconName, "drawable", applicationContext.getPackageName());
                }
                catch(Exception e) {

                }

                NotificationCompat.Action ntAction =
                  new NotificationCompat.Action.Builder(actionIcon,
                    action[0], actionIntent).build();

                // Boxed Integers are compared by identity here; this matches because
                // Integer.valueOf caches values from -128 to 127, so a stored 0 yields the same
                // object as the constant.
                if(visibilityOn == ACTION_VISIBLEON_WATCH_ONLY) {
                  lstWearableActions.add(ntAction);
                }
                else {
                  lstWearableActions.add(ntAction);
                  lstActions.add(ntAction);
                }
              }
            }
          }
          // Every action goes to the wearable extender, while only actions not limited to the
          // watch are added to the notification itself.
          mBuilder.extend(new NotificationCompat.WearableExtender().addActions(lstWearableActions));
          for (NotificationCompat.Action actionItem : lstActions) {
            mBuilder.addAction(actionItem);
          }
        }
        HashMap<String, Object> category = ntStore.getPropertyInfo(categoryId);
        ntStore.close();
        if (category != null && category.size() > 0) {
          Iterator<String> iter = category.keySet().iterator();
          while (iter.hasNext()) {
            String key = iter.next();
            Object obj = category.get(key);
            if (key.equalsIgnoreCase("priority")) {
              // A category "priority" property is stored as a numeric string such as "2.0", parsed
              // as a double and truncated to int; it overrides the resource priority and so also
              // the channel importance.
              notificationPriority = (int)Double.parseDouble((String)obj);
              mBuilder.setPriority(notificationPriority);
            }
          }
        }
      }

      // On API 26 and later the notification needs a channel; the single per-package channel
      // "push_" + package name takes its importance from the final priority value.
      if (KonyMain.deviceSdkVersion >= Build.VERSION_CODES.O) {
        NotificationManager mNotificationManager = (NotificationManager)applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "push_" + getPackageName();
        String pushTitle;
        String pushDesc;
        int channelTitle = applicationContext.getResources().getIdentifier("notify_push_msg_channel_title",
          "string", pkgName);
        if (channelTitle != 0) {
          pushTitle = applicationContext.getString(channelTitle);
        } else {
          // Fallback channel name and description are used when the app defines no channel
          // strings.
          pushTitle = "Remote Notifications";
        }
        int channelDesc = applicationContext.getResources().getIdentifier("notify_push_msg_channel_desc", "string",
          pkgName);
        if (channelDesc != 0) {
          pushDesc = applicationContext.getString(channelDesc);
        } else {
          pushDesc = "All remote notifications will be displayed under this category";
        }

        NotificationChannel mChannel = new NotificationChannel(channelId, pushTitle, KonyPushManager.getChannelImportance(notificationPriority));
        mChannel.setDescription(pushDesc);
        mChannel.enableLights(true);
        mChannel.enableVibration(enableVibration);
        mChannel.setShowBadge(StartupInitializer.appState.getBoolean("key_push_notification_show_badge",
          KonyNotificationSettingsManager.showBadgeDefaultValue.booleanValue()));
        mNotificationManager.createNotificationChannel(mChannel);
        mBuilder.setChannelId(channelId);
      }

      // The colour string is validated, then converted from RGBA to ARGB; any conversion error is
      // ignored and the default accent colour remains.
      if (notifyBackgroundColor != null && TransformUtil.isValidColor(notifyBackgroundColor)) {
        try {
          int color = LuaSkin.convertRGBAtoARGB(notifyBackgroundColor);
          mBuilder.setColor(color);
        } catch (Exception e) {

        }
      }

      Notification notification = mBuilder.build();
      if (pushClear != null && pushClear.equalsIgnoreCase("true")) {
        // Set on the built Notification, since the flag lives on the result rather than on the
        // builder.
        notification.flags |= Notification.FLAG_NO_CLEAR;
      }
      NotificationManagerCompat notificationManager = NotificationManagerCompat.from(applicationContext);
      // Once the counter wraps, a reused id replaces the older notification still showing under
      // that id.
      notificationManager.notify(notificationId, notification);
    }
  }

  /**
   * generate next notification id. Cycles from 1 up to the maximum count of notifications
   * set in strings.xml (at most 50).
   *
   * @param appContext
   * @return
   */
  private final int nextNotificationId(final Context appContext) {
    // With a maximum of 3 the ids run 1, 2, 3, 1, 2, ...; the maximum is re-read on every call, so
    // a changed resource takes effect at once.
    if (++notificationCounter > this.getMaxNotifications(appContext)) {
      notificationCounter = 1;
    }
    return notificationCounter;
  }

  /** generate next action id. Returns ranged counter for the given property
   *  Range is set as N + 1 to (3xN) + 1, where N is the number for notifications set in strings.xml
   * @param appContext
   * @return
   */
  private final int nextActionId(final Context appContext) {
    // With N = 2 the range is 3 to 7: from the initial 0 the codes run 3, 4, 5, 6, 7, then 8
    // exceeds 7 and resets to 3; a counter at or below N, as after N grows, also restarts at the
    // range start.
    int startActionId = this.getMaxNotifications(appContext) + 1;
    int endActionId = ( 3 * this.getMaxNotifications(appContext)) + 1;
    if(actionCounter > this.getMaxNotifications(appContext)) {
      actionCounter += 1;
    }
    else {
      actionCounter = startActionId;
    }
    if (actionCounter > endActionId) {
      actionCounter = startActionId;
    }
    return actionCounter;
  }

  /**
   * Fetch maximum count of notifications to be displayed
   * @param appContext
   * @return
   */
  private final int getMaxNotifications(final Context appContext) {
    // Defaults to 1 when the resource is missing or not an integer and is capped at 50; there is
    // no lower bound, and a value of 0 or below makes every notification id 1.
    int maxNotifications = 1;
    String pkgName = appContext.getPackageName();
    int resId = appContext.getResources().getIdentifier("notify_push_msg_notifications_count", "string", pkgName);
    if (0 != resId) {
      String notificationsCount = appContext.getString(resId);
      try {
        maxNotifications = Integer.parseInt(notificationsCount);
        if (maxNotifications > 50) {
          maxNotifications = 50;
        }
      } catch (Exception e) {

      }
    }
    return maxNotifications;
  }

  /**
   * Creates the pending intent for a notification action that launches the application
   * @param appContext Context
   * @param payLoad Payload for notification
   * @param actionId Id of the action that was chosen
   * @param requestCode to be set for pending intent
   * @return Returns the generated pending intent for the notification action
   */
  protected final PendingIntent createNotificationPendingIntentForAction(final Context appContext, final Map<String, String> payLoad, final String actionId, final int requestCode) {
    // The payload travels as two parallel string arrays inside a bundle under
    // "push-notification-msg", addressed to the launcher activity in this package.
    ArrayList<String[]> pushMessagePayload = extractPayload(payLoad);
    String[] arrKeys = pushMessagePayload.get(0);
    String[] arrValues = pushMessagePayload.get(1);
    final Bundle notificationBundle = new Bundle();
    notificationBundle.putStringArray("push-msg-keys", arrKeys);
    notificationBundle.putStringArray("push-msg-values", arrValues);

    Intent notificationClickIntent = new Intent();
    notificationClickIntent.putExtra("push-notification-msg", notificationBundle);
    final String pkgName = appContext.getPackageName();
    notificationClickIntent.setClassName(pkgName, KonyMain.getLauncherActivityName());
    notificationClickIntent.putExtra("actionId", actionId);
    // The pending intent's request code comes from the action range, while the notification id
    // travels only in the "requestCode" extra.
    final int actionRequestCode = nextActionId(appContext);
    notificationClickIntent.putExtra("requestCode",requestCode);
    notificationClickIntent.setPackage(pkgName);
    int pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
    // From API 23 FLAG_IMMUTABLE is added; FLAG_UPDATE_CURRENT makes an existing PendingIntent
    // with the same request code and matching intent take these new extras.
    if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
      pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    }
    PendingIntent pIntent = PendingIntent.getActivity(appContext, actionRequestCode, notificationClickIntent,
      pendingIntentFlag);
    return pIntent;
  }

  /**
   * Creates the pending intent for launching application from notification bar.
   * @param appContext Context
   * @param payLoad Payload for notification
   * @param requestCode to be set for pending intent
   * @return Returns the generated pending intent for the notification
   */
  protected final PendingIntent createNotificationPendingIntent(final Context appContext, final Map<String, String> payLoad, final int requestCode) {
    ArrayList<String[]> pushMessagePayload = extractPayload(payLoad);
    String[] arrKeys = pushMessagePayload.get(0);
    String[] arrValues = pushMessagePayload.get(1);
    final Bundle notificationBundle = new Bundle();
    notificationBundle.putStringArray("push-msg-keys", arrKeys);
    notificationBundle.putStringArray("push-msg-values", arrValues);
    Intent notificationClickIntent = new Intent();
    notificationClickIntent.putExtra("push-notification-msg", notificationBundle);
    final String pkgName = appContext.getPackageName();
    notificationClickIntent.setClassName(pkgName, KonyMain.getLauncherActivityName());
    notificationClickIntent.putExtra("requestCode",requestCode);
    notificationClickIntent.setPackage(pkgName);
    int pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
    if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
      pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    }
    // The request code equals the notification id, so when an id is recycled its pending intent is
    // updated with the newer payload rather than duplicated.
    PendingIntent pIntent = PendingIntent.getActivity(appContext, requestCode, notificationClickIntent,
      pendingIntentFlag);
    return pIntent;
  }
}
