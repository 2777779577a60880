package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;

/**
 *
 * kony.notificationsettings is a library which provides APIs for performing push notification actions/category setup
 * and set local notification settings such as badge number and push notification's payload readings
 *
 */

public class NotificationSettingsLib extends JSLibrary {

	@Override
	public String getNameSpace() {
		return "kony.notificationsettings";
	}

	@Override
	public Object[] execute(String api_name, Object[] params) {
		// Interned so that the == comparisons against literals below match.
		String api =api_name.intern();
		Object[] retValue=null;
		KonyApplication.getLogger().log(1, "JSNotificaitonSetingsLib", " EXIT kony.notificationSettings." + api);
		// Only createAction and createCategory return values. The other calls return null, and an
		// unknown name is ignored and also returns null.
		if(api == "createAction"){
			retValue = NotificationSettingsManager.createAction(params);
		} else if(api == "createCategory"){
			retValue = NotificationSettingsManager.createCategory(params);
		} else if(api == "registerCategory"){
			NotificationSettingsManager.registerCategory(params);
		} else if(api == "setProperties"){
			NotificationSettingsManager.setProperties(params);
		} else if(api == "setShowBadge"){
			NotificationSettingsManager.setShowBadge(params);
		} else if(api == "pickTitleAndDescriptionFromPushPayload"){
			NotificationSettingsManager.pickTitleAndDescriptionFromPushPayload(params);
		}
		return retValue;
	}
}
