package com.solvavo.ffi;

import android.content.Intent;

/**
 * Gets the result of an activity started for a request code registered through
 * KonyMain.registerActivityResultListener.
 */
public interface ActivityResultListener {

	void onActivityResult(int requestCode, int resultCode, Intent data);
}
