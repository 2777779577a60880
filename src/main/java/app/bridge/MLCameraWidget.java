/*
 * Script-facing camera widget that stores its properties in the inherited table and builds a
 * CameraView lazily in getWidget. Classifier, start, stop and orientation calls go to the view
 * only while one exists. Errors reported by the view reach reportError through errorCallback,
 * which posts the script's onFailure callback to the script handler. cleanup releases the view and
 * returns to BACKUP, so the next getWidget builds a new view from the stored properties.
 */
package app.bridge;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The camera view is created lazily by getWidget, and its state follows widgetState. In BACKUP there is no
 * view and property values are only stored. In RESTORE property changes are also applied to the
 * live view.
 */
public class MLCameraWidget extends LuaWidget {
	private CameraView cameraView;
	/**
	 * Installed on the view only while onFailure is set, either in initView or in
	 * setTable_internal.
	 */
	private CameraView.CameraErrorCallback errorCallback = new CameraView.CameraErrorCallback() {
		@Override
		public void onError(int errorConst) {
			reportError(errorConst);
		}
	};

	public MLCameraWidget(final LuaTable propertyConfig) {
		super(propertyConfig, null);
	}

	/**
	 * The initial table capacity is the sum of the three config sizes. basicConfig must be
	 * non-null because its id is read unconditionally.
	 */
	public MLCameraWidget(final LuaTable basicConfig, final LuaTable layoutConfig, final LuaTable pspConfig) {
		super(0, ((basicConfig != null) ? basicConfig.map.size() : 0)
				+ ((layoutConfig != null) ? layoutConfig.map.size() : 0) + ((pspConfig != null) ? pspConfig.map.size() : 0),
				1.0f, true);

		// use super.setTable to prevent calling the overriden method
		super.setTable(ATTR_WIDGET_ID, basicConfig.getTable(ATTR_WIDGET_ID));
		super.init(basicConfig, layoutConfig, pspConfig);

		Object value;
		// isVisible and onFailure are copied straight into the table when present, because
		// initView later reads them from there.
		if ((value = basicConfig.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
			super.setTable(ATTR_WIDGET_ISVISIBLE, value);
		}
		if ((value = basicConfig.getTable("onFailure")) != LuaNil.nil) {
			super.setTable("onFailure", value);
		}
	}

	@Override
	public Object getTable(final Object key) {
		return super.getTable(key);
	}

	@Override
	public void setTable(final Object key, final Object value) {
		// The value is stored every time; in BACKUP nothing more happens and initView picks it up
		// later.
		super.setTable(key, value);
		if (widgetState == KONY_WIDGET_RESTORE) {
			setPropertyOnMainThread(key, value);
		}
	}

	@Override
	public void setTable_internal(final Object key, final Object value) {
		// Nothing to apply while the view is not created
		if (widgetState == KONY_WIDGET_BACKUP)
			return;

		// Interned so the key can be compared by reference with the string constants.
		final String keyString = ((String) key).intern();
		if (keyString == ATTR_WIDGET_ISVISIBLE) {
			if (value == null || value == LuaNil.nil)
				return;
			// This cast needs an actual Boolean, unlike initView, which converts through
			// CommonUtil.toBoolean.
			boolean visble = (Boolean) value;
			cameraView.applyVisibility(getRetainSpaceVisibility(visble));
		} else if (keyString == "onFailure") {
			if (value == null || value == LuaNil.nil)
				return;
			// A nil onFailure returns early; reportError reads the table again, so it then posts
			// nothing.
			cameraView.setErrorCallback(errorCallback);
		}
	}

	/**
	 * Builds the view from stored state. RESTORE is set last, so later property changes are
	 * applied to the view that now exists.
	 */
	private void initView() {

		cameraView = new CameraView(KonyMain.getActivityContext());
		Object value;

		if ((value = super.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
			boolean visble = (Boolean) CommonUtil.toBoolean(value);
			cameraView.applyVisibility(getRetainSpaceVisibility(visble));
		}

		if (super.getTable("onFailure") != LuaNil.nil) {
			cameraView.setErrorCallback(errorCallback);
		}
		widgetState = KONY_WIDGET_RESTORE;

	}

	public void setImageClassifier(ImageClassifier imageClassifier) {
		if (cameraView != null) {
			cameraView.setImageClassifier(imageClassifier);
		}
	}

	public void startCamera() {
		if (cameraView != null) {
			cameraView.startCamera();
		}
	}

	public void stopCamera() {
		if (cameraView != null) {
			cameraView.stopCamera();
		}
	}

	@Override
	public void setVisibility(final boolean visible) {
		super.setTable(ATTR_WIDGET_ISVISIBLE, new Boolean(visible));
		if (widgetState == KONY_WIDGET_RESTORE) {
			cameraView.applyVisibility(getRetainSpaceVisibility(visible));
		}
	}

	/**
	 * An existing view is returned as is; a new one is created only in BACKUP, and in any other
	 * state with no view the result is null.
	 */
	public View getWidget() {
		if (cameraView != null) {
			return cameraView;
		}
		if (widgetState == KONY_WIDGET_BACKUP) {
			initView();
			konyWidget = cameraView;

		}
		return cameraView;
	}

	/**
	 * Method to report error
	 * 
	 * @param errorConst
	 */
	public void reportError(final int errorConst) {
		// The callback is read when the error happens. The message carries it as obj, and its
		// bundle holds this widget under key0 and the error code, boxed as a Double, under key1.
		final Object callback = super.getTable("onFailure");
		if (callback != LuaNil.nil) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = callback;

			Bundle bundle = new Bundle(2 /* Num of keys */);
			bundle.putSerializable("key0", this);
			Double dnum = new Double((double) errorConst);
			bundle.putSerializable("key1", dnum);

			msg.setData(bundle);

			KonyMain.getActContext();
			KonyMain.getLuaHandler().sendMessage(msg);
		}
	}

	/** The empty model a clone starts from (createClone). */
	private MLCameraWidget() {
	}

	@Override
	public LuaWidget createClone() {
		// The clone starts from the empty private constructor, so it has no view until its own
		// getWidget runs.
		return cloneAs(new MLCameraWidget());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvavo.api.ui.LuaWidget#getType()
	 */
	public String getType() {
		return "MLCamera";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvavo.api.ui.LuaWidget#getID()
	 */
	public String getID() {
		return super.getTable(ATTR_WIDGET_ID).toString();
	}

	/**
	 * Cleanup
	 * 
	 */
	public void cleanup() {
		// Clearing the view and going back to BACKUP makes the next getWidget call initView again.
		if (cameraView != null) {
			cameraView.release();
		}
		cameraView = null;
		widgetState = KONY_WIDGET_BACKUP;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvavo.api.ui.LuaWidget#setFocus()
	 */
	public void setFocus() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvavo.api.ui.LuaWidget#getProperty(java.lang.String)
	 */
	public Object getProperty(String property) {
		return super.getTable(property);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvavo.api.ui.LuaWidget#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enable) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvavo.api.ui.LuaWidget#getParent()
	 */
	public LuaWidget getParent() {

		return parent;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvavo.api.ui.LuaWidget#toString()
	 */
	public String toString() {
		// Reports no width, properties or children, and ignores size, font colour and weight
		// setters.
		return "LuaMLCamera: " + getTable(ATTR_WIDGET_ID);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvavo.api.ui.LuaWidget#getWidth()
	 */
	public int getWidth() {

		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvavo.api.ui.LuaWidget#getProperties()
	 */
	public Hashtable getProperties() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvavo.api.ui.LuaWidget#getChildWidget(java.lang.String)
	 */
	public LuaWidget getChildWidget(String widgetID) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvavo.api.ui.LuaWidget#getChildWidgets()
	 */
	@Override
	public ArrayList<LuaWidget> getChildWidgets() {
		return null;
	}

	@Override
	public void setWidth(int width) {
		//do nothing
	}

	@Override
	public void setHeight(int height) {
		//do nothing
	}
	
	@Override
	public void handleOrientationChange(int orientation) {
		// Orientation changes before the view exists are dropped.
		if(cameraView != null) {
			cameraView.handleOrientationChange();
		}
	}
	
	@Override
	public void setFontColor(Object[] arguments) {
		//do nothing
	}
	
	@Override
	public void setWeight() {
		//do nothing
	}


}
