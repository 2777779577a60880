package com.solvavo.api;

import android.content.Context;

import com.solvavo.js.api.JSCameraLib;
import com.solvavo.libintf.Library;

/**
 * The scripts' camera library (the Lua VM registers it; CameraWidgetLib calls it for a camera
 * widget): releaseRawBytes frees a captured picture's raw bytes and its files, which JSCameraLib
 * does for both VMs.
 */
public class CameraLib implements Library {

	private final JSCameraLib camera = new JSCameraLib();

	public CameraLib(Context context) {
	}

	@Override
	public String[] getMethods() {
		return JSCameraLib.methods;
	}

	@Override
	public String getNameSpace() {
		return camera.getNameSpace();
	}

	@Override
	public Object[] execute(int methodIndex, Object[] args) {
		return camera.execute(JSCameraLib.methods[methodIndex], args);
	}
}
