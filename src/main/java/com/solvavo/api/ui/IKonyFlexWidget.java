package com.solvavo.api.ui;

import com.solvavo.android.KonyApplication;

/**
 * Flex widget whose skin methods default to only logging, so implementers override just the ones
 * they support.
 */
public interface IKonyFlexWidget extends IKonyWidget {
	/**
	 * Log tag used by the default methods below.
	 */
	String TAG = "IKonyFlexWidget";
	/**
	 * Default does nothing except log at level 0.
	 */
	default void applySkin() {
		KonyApplication.getKonyLoggerInstance().log(0,
				TAG, "default:applySkin() is called");
	}
	
	/**
	 * Sets the off focus skin.
	 * 
	 * @param kSkin
	 *            the skin object which is set when the widget is in off focus mode .
	 */
	default void setOffFocusSkin(KonySkin kSkin) {
		// Default ignores the skin and only logs the call.
		KonyApplication.getKonyLoggerInstance().log(0,
				TAG, "default:setOffFocusSkin() is called");
	}

	/**
	 * Sets the on focus skin.
	 * 
	 * @param kSkin
	 *            skin object which is set when the widget is in on focus mode ..
	 */
	default void setOnFocusSkin(KonySkin kSkin) {
		// Default ignores the skin and only logs the call.
		KonyApplication.getKonyLoggerInstance().log(0,
				TAG, "default:setOnFocusSkin() is called");
	}
}
