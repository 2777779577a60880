/*
 * Receives HMS push messages and either hands their data to the push manager or turns them into a
 * system notification. onMessageReceived flattens the data map into parallel key and value arrays
 * with buildPayload, then picks a direct callback, a silent push, or showPushMessageNotification.
 * The notification path reads most of its behaviour from string resources looked up by name, plus
 * category actions stored in the notification settings database. Notification ids and action
 * request codes come from two static counters shared by every instance of the service, bounded by
 * the configured notification count.
 */
package com.solvavo.huawei.pushkit;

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

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.StartupInitializer;
import com.solvavo.api.service.KonyLocalService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import com.solvavo.api.ui.LuaSkin;
import com.solvavo.notification.KonyNotificationSettingsManager;
import com.solvavo.notification.KonyNotificationSettingsDB;
import com.solvavo.pushNotification.KonyPushManager;
import app.bridge.TransformUtil;

public class KonyHuaweiPushService extends HmsMessageService {

	/**
	 * Last notification id handed out; nextNotificationId cycles it through 1 to the configured
	 * maximum, so a new notification reuses and replaces the oldest id.
	 */
	private static int notificationCounter = 0;
	/**
	 * Last action request code; nextActionId keeps it in a range above every notification id so
	 * action intents never share a request code with content intents.
	 */
	private static int actionCounter = 0;

	/**
	 * Matched against the third column of a stored action; this value puts the action on the
	 * wearable only, any other value puts it on both.
	 */
	public static final Integer ACTION_VISIBLEON_WATCH_ONLY = 0;
	public static final Integer ACTION_VISIBLEON_BOTH = 1;

	String logTag = "KonyHuaweiPushService";

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		// With notification mode 1 the app receives every push through the callback and nothing is
		// posted here.
		super.onMessageReceived(remoteMessage);
		KonyApplication.getLogger().log(0, logTag, "KonyHuaweiPushService.onMessageReceived() called");

		ArrayList<String []> payload = buildPayload(remoteMessage.getDataOfMap());

		if(KonyPushManager.getNotificationMode() == 1){
			// Index 0 holds the keys and index 1 the values, in matching order; both are null when
			// the data map is empty.
			KonyPushManager.invokePushCallback(payload.get(0), payload.get(1), null);

		}
		else{
			// Mirrors launchMode into the launchModeEnabled flag before a silent push or
			// notification is handled.
			if (KonyMain.launchMode ==1) {
				KonyMain.launchModeEnabled = true;

			} else {
				KonyMain.launchModeEnabled = false;

			}

			// Only the exact value "1" marks a silent push; any other value falls through to a
			// visible notification.
			if (remoteMessage.getDataOfMap().keySet().contains("content-available")) {
				String contentAvailable = remoteMessage.getDataOfMap().get("content-available");
				if (contentAvailable.equals("1")) {
					// The local service is started at most once per process, and only when the
					// target or device SDK is below 26.
					if (!KonyMain.localServiceStarted && (KonyMain.targetSdkVersion < 26 || KonyMain.deviceSdkVersion < 26)) {
						Intent intent = new Intent(getApplicationContext(), KonyLocalService.class);
						getApplicationContext().startService(intent);
						KonyMain.localServiceStarted = true;
					}
					KonyPushManager.processSilentPush(payload.get(0), payload.get(1), null);
					// Returning here means a silent push never also shows a notification.
					return;
				}
			}

			showPushMessageNotification(getApplicationContext(), remoteMessage.getDataOfMap());
		}
	}


	/**
	 * Splits the map into two parallel arrays, keys at index 0 and values at index 1. For {a=1,
	 * b=2} it yields [a, b] and [1, 2], in the map's iteration order. A null key is skipped
	 * without advancing j, so its slot stays null at the end of both arrays.
	 */
	private final ArrayList<String[]> buildPayload(Map<String, String> payload)
	{
		ArrayList<String[]> retVal = new ArrayList<String[]>(2);

		String[] pushMsgKeys = null;
		String[] pushMsgValues = null;

		Set<String> msgKeys = payload.keySet();

		if (msgKeys != null && !msgKeys.isEmpty())
		{
			Iterator<String> keysItr = msgKeys.iterator();

			if (keysItr.hasNext())
			{
				// Both arrays are sized from the key set before iterating, so their length equals
				// the map size even when null keys are skipped.
				pushMsgKeys = new String[msgKeys.size()];
				pushMsgValues = new String[msgKeys.size()];
			}

			if(pushMsgKeys != null && pushMsgValues != null)
			{
				int j = 0;

				while(keysItr.hasNext())
				{
					String k = keysItr.next();

					if(k != null)
					{
						pushMsgKeys[j] = k;
						pushMsgValues[j++] = payload.get(k);
					}
				}
			}
		}

		// Both entries are always added, so callers can read get(0) and get(1) without a size
		// check.
		retVal.add(pushMsgKeys);
		retVal.add(pushMsgValues);

		return retVal;
	}

	/**
	 * Builds and posts one notification from the data map. Title and description each fall back
	 * through several sources in a fixed order, and sound, vibration, lights, priority,
	 * visibility, colour and auto-clear each come from their own optional string resource.
	 */
	public void showPushMessageNotification(Context context, Map<String, String> paramRemoteMessage) {

		String appPackageName = context.getPackageName();

		int app_notify_push_msg_flag = context.getResources().getIdentifier("notify_push_msg", "string", appPackageName);
		String hasNotify = context.getString(app_notify_push_msg_flag);
		// Nothing is shown unless the notify_push_msg resource is "true", ignoring case.
		if (hasNotify == null || !hasNotify.equalsIgnoreCase("true")) {
			return;
		}

		int app_notify_push_msg_icon = context.getResources().getIdentifier("notify_push_msg_icon", "string", appPackageName);
		String notifyPushMsgIcon = null;
		if (app_notify_push_msg_icon != 0) {
			notifyPushMsgIcon = context.getString(app_notify_push_msg_icon);
		}

		// The literal "icon" is treated like a missing value, and app_notify_push_msg_icon names
		// the drawable instead.
		if (notifyPushMsgIcon == null || notifyPushMsgIcon.equals("icon"))
		{
			app_notify_push_msg_icon = context.getResources().getIdentifier("app_notify_push_msg_icon", "string", appPackageName);
			notifyPushMsgIcon = context.getString(app_notify_push_msg_icon);
		}

		int smallIconResource = context.getResources().getIdentifier(notifyPushMsgIcon, "drawable", appPackageName);
		if (smallIconResource == 0) {
			// If the named drawable does not exist, lookup returns 0 and the app icon is used as
			// the small icon.
			smallIconResource = context.getResources().getIdentifier(KonyMain.getAppIconName(), "drawable", appPackageName);
		}

		int app_notify_push_msg_title_from_payload = context.getResources().getIdentifier("notify_push_msg_title_from_payload", "string", appPackageName);
		String notifyPushMsgTitleFromPayload = context.getString(app_notify_push_msg_title_from_payload);

		String title = null;
		String description = null;

		// When this stored flag is set, "title" and "content" are read first; a non-null value
		// there skips the resource-driven lookup below.
		Boolean pickTitleAndDescriptionFromPushPayloadKey = StartupInitializer.appState.getBoolean("respect_default_push_title_and_description_keys", KonyNotificationSettingsManager.pickTitleAndDescriptionFromPushPayloadKey.booleanValue());
		if(pickTitleAndDescriptionFromPushPayloadKey){
			title = paramRemoteMessage.get("title");
			description = paramRemoteMessage.get("content");
		}

		// getting Title
		if (title == null) {
			if (notifyPushMsgTitleFromPayload != null && notifyPushMsgTitleFromPayload.equalsIgnoreCase("true")) {
				int notifyPushMsgTiteKeysResId = context.getResources()
						.getIdentifier("notify_push_msg_title_keys", "string", appPackageName);
				if (notifyPushMsgTiteKeysResId != 0) {
					String notifyPushMsgTitleKeys = context.getString(notifyPushMsgTiteKeysResId);
					if (notifyPushMsgTitleKeys != null && notifyPushMsgTitleKeys.trim().length() > 0) {
						// Keys are split on commas without trimming, so "alert, subject" looks up
						// " subject" with its leading space. The first key whose value is non-null
						// wins: for keys "alert,subject" and data {subject=Hi}, the title is "Hi".
						String[] keysList = notifyPushMsgTitleKeys.split(",");
						for (int i = 0; i < keysList.length; i++) {
							title = paramRemoteMessage.get(keysList[i]);
							if (title != null) {
								break;
							}
						}
					}
				}
			}
			if (title == null) {
				int notifyPushMsgDefaultTitleResId = context.getResources().getIdentifier("notify_push_msg_default_title", "string", appPackageName);
				title = context.getString(notifyPushMsgDefaultTitleResId);
			}
			// The payload "title" is consulted only after the configured keys and the default
			// title resource have both produced null.
			if (title == null) {
				title = paramRemoteMessage.get("title");
			}
		}

		int app_notify_push_msg_desc_from_payload = context.getResources().getIdentifier("notify_push_msg_desc_from_payload", "string", appPackageName);
		String notifyPushMsgDescFromPayload = context.getString(app_notify_push_msg_desc_from_payload);

		// either get from default or previous check
		if(description == null){
			if (notifyPushMsgDescFromPayload != null && notifyPushMsgDescFromPayload.equalsIgnoreCase("true")) {
				// look up the description under the configured payload keys
				int notifyPushMsgDescKeysResId = context.getResources().getIdentifier("notify_push_msg_desc_keys",
						"string", appPackageName);
				if (notifyPushMsgDescKeysResId != 0) {
					String notifyPushMsgDescKeys = context.getString(notifyPushMsgDescKeysResId);
					if (notifyPushMsgDescKeys != null && notifyPushMsgDescKeys.trim().length() > 0) {
						String[] keysList = notifyPushMsgDescKeys.split(",");
						for (int i = 0; i < keysList.length; i++) {
							description = paramRemoteMessage.get(keysList[i]);
							if (description != null) {
								break;
							}
						}
					}
				}

				// Fallbacks for the description run in order: configured keys, then "content",
				// then the value of the first key in map order.
				if (description == null) {
					description = paramRemoteMessage.get("content");
				}

				if (description == null) {
					int i = 0;
					String desckey = null;
					if (i == 0) {
						Set<String> keySet = paramRemoteMessage.keySet();
						if (keySet != null && !keySet.isEmpty()) {
							Iterator<String> keysItr = keySet.iterator();
							if (keysItr.hasNext()) {
								desckey = keysItr.next();
							}
						}
					}
					description = paramRemoteMessage.get(desckey);
				}
			}

			// The default description resource is used whenever the payload lookups are disabled
			// or yield nothing.
			if (description == null) {
				int app_notify_push_msg_default_desc = context.getResources().getIdentifier(
						"notify_push_msg_default_desc", "string", appPackageName);
				description = context.getString(app_notify_push_msg_default_desc);
			}
		}


		int app_notify_push_msg_sound = context.getResources().getIdentifier("notify_push_msg_sound", "string", appPackageName);
		String notifyPushMsgSound = context.getString(app_notify_push_msg_sound);

		int app_notify_push_msg_vibrate = context.getResources().getIdentifier("notify_push_msg_vibrate", "string",
				appPackageName);
		String notifyPushMsgVibrate = context.getString(app_notify_push_msg_vibrate);

		int app_notify_push_msg_lights = context.getResources().getIdentifier("notify_push_msg_lights", "string",
				appPackageName);
		String notifyPushMsgLights = context.getString(app_notify_push_msg_lights);

		int notify_push_msg_clear_flag = context.getResources().getIdentifier("notify_push_msg_clear", "string",
				appPackageName);
		String notifyAutoCancelFlag = context.getString(notify_push_msg_clear_flag);

		int notify_push_msg_priority = context.getResources().getIdentifier("notify_push_msg_priority", "string",
				appPackageName);
		// Priority, visibility and background colour start as empty strings, so a missing resource
		// skips their parse blocks below.
		String notifyPriority = "";
		if (notify_push_msg_priority != 0) {
			notifyPriority = context.getString(notify_push_msg_priority);
		}

		int notify_push_msg_visibility = context.getResources().getIdentifier("notify_push_msg_visibility", "string",
				appPackageName);
		String notifyVisibility = "";
		if (notify_push_msg_visibility != 0) {
			notifyVisibility = context.getString(notify_push_msg_visibility);
		}

		int notify_push_msg_background_color = context.getResources().getIdentifier("notify_push_msg_background_color",
				"string", appPackageName);
		String backgroundColor = "";
		if (notify_push_msg_background_color != 0) {
			backgroundColor = context.getString(notify_push_msg_background_color);
		}

		// The id is taken before the pending intent is built because it is both the content
		// intent's request code and the id passed to notify.
		int id = nextNotificationId(context);
		PendingIntent pendingIntent = createNotificationPendingIntent(context, paramRemoteMessage, id);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context)
				.setSmallIcon(smallIconResource)
				.setAutoCancel(true)    // Remove the notification from the notification list when user clicks the notification.
				.setContentText(description)
				.setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent);

		// A title equal to "New Push Message" (any case) or empty is not set, so the notification
		// shows no content title.
		if (title != null && !title.equalsIgnoreCase("New Push Message") && !title.isEmpty()) {
			mBuilder.setContentTitle(title);
		}

		int defaults = 0;

		boolean noClear = false;
		// FLAG_NO_CLEAR can only be applied to the built Notification, so the decision is kept
		// here and applied after build.
		if (notifyAutoCancelFlag != null && notifyAutoCancelFlag.equalsIgnoreCase("true")) {
			// The notify_push_msg_clear resource is applied to the built notification's flags.
			noClear = true;
		}

		if (notifyPushMsgSound != null && notifyPushMsgSound.equalsIgnoreCase("true")) {
			defaults |= Notification.DEFAULT_SOUND;
		}

		boolean vibrationEnabled = false;
		if (notifyPushMsgVibrate != null && notifyPushMsgVibrate.equalsIgnoreCase("true")) {
			defaults |= Notification.DEFAULT_VIBRATE;
			vibrationEnabled = true;
		}

		if (notifyPushMsgLights != null && notifyPushMsgLights.equalsIgnoreCase("true")) {
			defaults |= Notification.DEFAULT_LIGHTS;
		}

		// setDefaults is called only when at least one of sound, vibration or lights was enabled.
		if (defaults > 0) {
			mBuilder.setDefaults(defaults);
		}

		ArrayList<NotificationCompat.Action> wearableActions = new ArrayList<NotificationCompat.Action>();
		ArrayList<NotificationCompat.Action> mobileActions = new ArrayList<NotificationCompat.Action>();

		String categoryId = null;
		categoryId = paramRemoteMessage.get("category");

		KonyNotificationSettingsDB notificationdb = new KonyNotificationSettingsDB();

		// importanceValue starts at 0 and is overwritten by a parsed resource priority, then by a
		// category priority; its final value also sets the channel importance.
		int importanceValue = 0;
		if(notifyPriority !=null &&  !notifyPriority.equalsIgnoreCase("")) {
			try {
				// A non-numeric priority is logged and ignored, leaving importanceValue at 0 and
				// the builder's priority unchanged.
				importanceValue = Integer.parseInt(notifyPriority);
				mBuilder.setPriority(importanceValue);
			} catch (NumberFormatException nfe) {
				KonyApplication.getLogger().log(0,logTag,"NumberFormatException in priority");
			}
		}

		if(notifyVisibility !=null &&  !notifyVisibility.equalsIgnoreCase("")) {
			try{
				mBuilder.setVisibility(Integer.parseInt(notifyVisibility));
			} catch (NumberFormatException nfe) {
				KonyApplication.getLogger().log(0,logTag,"NumberFormatException in visibility");
			}
		}

		if(categoryId != null && categoryId.length()>0){

			// Actions come only from a category the app registered earlier in the settings
			// database; an unknown category yields no actions.
			String[] actionIds = notificationdb.getRegisteredActionsByCategory(categoryId);

			if(actionIds != null){

				for(String actionId:actionIds){
					if(actionId.length() > 0){

						// Each row holds the label at index 0, an image file name at index 1 and
						// the wearable flag at index 2.
						String[] actionProps = notificationdb.getActionsInfoById(actionId);
						if(actionProps != null){
							Integer displayOnWearable = Integer.valueOf(actionProps[2]);

							PendingIntent pendingActionIntent = createNotificationPendingIntentForAction(context, paramRemoteMessage, actionId, id);
							int imageId = 0;
							try
							{
								// The image name is cut at its first dot, so "reply.png" looks up
								// drawable "reply". A name without a dot makes substring throw,
								// and the action is built with no icon.
								imageId = context.getResources().getIdentifier(actionProps[1].substring(0, actionProps[1].indexOf(".")), "drawable", context.getPackageName());
							}
							catch(Exception e)
							{
								imageId = 0;
							}
							NotificationCompat.Action action = new NotificationCompat.Action.Builder(imageId, actionProps[0], pendingActionIntent).build();

							// Every action goes to the wearable list; only those not marked
							// watch-only are also added to the phone notification.
							if(displayOnWearable == ACTION_VISIBLEON_WATCH_ONLY){
								wearableActions.add(action);
							}else{
								wearableActions.add(action);
								mobileActions.add(action);
							}

						}
					}
				}

				// Set the Actions
				mBuilder.extend(new NotificationCompat.WearableExtender().addActions(wearableActions));

				for (NotificationCompat.Action action : mobileActions) {
					mBuilder.addAction(action);
				}
			}

			HashMap<String, Object> categoryProps = notificationdb.getPropertyInfo(categoryId);
			notificationdb.close();

			if(categoryProps != null && categoryProps.size() > 0){

				Set<String> setOfKeys = categoryProps.keySet();
				Iterator<String> i = setOfKeys.iterator();

				while (i.hasNext()) {
					String key = i.next();
					Object value = categoryProps.get(key);
					if(key.equalsIgnoreCase("priority")){
						// The stored priority is a string parsed as a double and truncated, so
						// "1.0" becomes 1; it replaces any priority taken from the resource.
						importanceValue = (int) Double.parseDouble((String) value);
						mBuilder.setPriority(importanceValue);
					}
				}
			}
		}


		// Devices on API 26 and above need a channel; one channel per package is shared by every
		// push notification.
		if(KonyMain.deviceSdkVersion >=26){
			NotificationManager mNotificationManager =
					(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel notificationChannel;

			String NOTIFICATION_CHANNEL_ID = "push_" + this.getPackageName();

			int app_notify_push_msg_channel_title = context.getResources().getIdentifier("notify_push_msg_channel_title", "string", appPackageName);
			String channelTitle = null;

			if (app_notify_push_msg_channel_title != 0) {
				channelTitle = context.getString(app_notify_push_msg_channel_title);
			}else{
				channelTitle = "Remote Notifications";
			}

			int app_notify_push_msg_channel_desc = context.getResources().getIdentifier("notify_push_msg_channel_desc", "string", appPackageName);
			String channelDescription = null;
			if (app_notify_push_msg_channel_desc != 0) {
				channelDescription = context.getString(app_notify_push_msg_channel_desc);
			}else{
				channelDescription = "All remote notifications will be displayed under this category";
			}

			// Re-creating an existing channel updates its name and description, but Android keeps
			// the importance the channel was first created with.
			notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelTitle,
					KonyPushManager.getChannelImportance(importanceValue));

			notificationChannel.setDescription(channelDescription);
			notificationChannel.enableLights(true);
			notificationChannel.enableVibration(vibrationEnabled);

			Boolean canShowNotificationBadge = StartupInitializer.appState.getBoolean("key_push_notification_show_badge", KonyNotificationSettingsManager.showBadgeDefaultValue.booleanValue());
			notificationChannel.setShowBadge(canShowNotificationBadge);
			mNotificationManager.createNotificationChannel(notificationChannel);

			mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
		}

		// The colour string is RGBA and is converted to the ARGB int the builder expects; a
		// conversion failure leaves the default colour.
		if(backgroundColor != null && TransformUtil.isValidColor(backgroundColor)){

			try{
				int colour = LuaSkin.convertRGBAtoARGB(backgroundColor);
				mBuilder.setColor(colour);
			}catch (Exception e){

			}

		}

		Notification notification = mBuilder.build();
		if (noClear) {
			notification.flags |= Notification.FLAG_NO_CLEAR;
		}

		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

		notificationManager.notify(id, notification);

	}


	/**
	 * With a maximum of 3, successive calls return 1, 2, 3, 1, and posting with an id already in
	 * use replaces that notification.
	 */
	private final int nextNotificationId(Context context)
	{
		if (++notificationCounter > getMaxNotifications(context))
		{
			notificationCounter = 1;
		}
		return notificationCounter;
	}

	/**
	 * Request codes start one above the notification maximum and wrap after max*3+1. With a
	 * maximum of 5 they run 6, 7, … 16 and then back to 6. A counter at or below the maximum,
	 * including its initial 0, resets to the start.
	 */
	private final int nextActionId(Context context)
	{
		int startingId = getMaxNotifications(context) + 1;
		int limitOfActionIds = getMaxNotifications(context)*3 + 1;

		if(actionCounter > getMaxNotifications(context) ){
			++actionCounter;
		}else{
			actionCounter = startingId;
		}

		if(actionCounter > limitOfActionIds){
			actionCounter = startingId;
		}

		return actionCounter;
	}

	/**
	 * Defaults to 1 when the resource is missing or not a number, and is capped at 50.
	 */
	private final int getMaxNotifications(Context context) {
		int maxNotifications = 1;
		String appPackageName = context.getPackageName();
		int notification = context.getResources().getIdentifier("notify_push_msg_notifications_count", "string",
				appPackageName);
		if (notification != 0) {
			String maxNotify = context.getString(notification);
			try {
				maxNotifications = Integer.parseInt(maxNotify);
				if (maxNotifications > 50) {
					maxNotifications = 50;
				}
			} catch (Exception e) {
				// Nothing to do
			}
		}
		return maxNotifications;
	}

	/**
	 * The intent opens the launcher activity with the full payload, the chosen action id and the
	 * notification id under "requestCode", so the activity can tell which button was pressed on
	 * which notification.
	 */
	protected final PendingIntent createNotificationPendingIntentForAction(Context context, Map<String, String> paramRemoteMessage, String actionId, int notificationId)
	{
		ArrayList<String []> payload = buildPayload(paramRemoteMessage);

		String[] pushMsgKeys = payload.get(0);
		String[] pushMsgValues = payload.get(1);
		Bundle bundle = new Bundle();
		bundle.putStringArray("push-msg-keys", pushMsgKeys);
		bundle.putStringArray("push-msg-values", pushMsgValues);
		Intent notificationIntent = new Intent();

		notificationIntent.putExtra("push-notification-msg", bundle);
		String packageName = context.getPackageName();
		notificationIntent.setClassName(packageName, KonyMain.getLauncherActivityName());
		notificationIntent.putExtra("actionId", actionId);
		// A request code separate from the notification id keeps each action's PendingIntent
		// distinct; with the same code FLAG_UPDATE_CURRENT would make several buttons share one
		// set of extras.
		int requestCode = nextActionId(context);
		notificationIntent.putExtra("requestCode", notificationId);
		notificationIntent.setPackage(packageName);
		// FLAG_IMMUTABLE is added only from API 23, where it was introduced; older releases use
		// FLAG_UPDATE_CURRENT alone.
		int flag = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
		PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, notificationIntent, flag);

		return pendingIntent;
	}

	/**
	 * Builds the tap intent for the notification body; it carries the same payload bundle as the
	 * action intents but no action id.
	 */
	protected final PendingIntent createNotificationPendingIntent(Context context, Map<String, String> paramRemoteMessage, int notificationId)
	{
		ArrayList<String []> payload = buildPayload(paramRemoteMessage);

		String[] pushMsgKeys = payload.get(0);
		String[] pushMsgValues = payload.get(1);
		Bundle bundle = new Bundle();
		bundle.putStringArray("push-msg-keys", pushMsgKeys);
		bundle.putStringArray("push-msg-values", pushMsgValues);
		Intent notificationIntent = new Intent();

		notificationIntent.putExtra("push-notification-msg", bundle);
		String packageName = context.getPackageName();
		notificationIntent.setClassName(packageName, KonyMain.getLauncherActivityName());
		notificationIntent.putExtra("requestCode", notificationId);
		notificationIntent.setPackage(packageName);
		// Using the notification id as the request code means a later notification that reuses the
		// id replaces this intent's extras.
		int requestCode = notificationId;
		int flag = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
		PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, notificationIntent, flag);

		return pendingIntent;
	}

}
