package com.solvavo.ffi;

import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the launcher activity's lifecycle callbacks once registered through
 * KonyMain.addActivityLifeCycleListener. Every callback does nothing unless overridden.
 */
public abstract class KonyActivityLifeCycleListener {

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onRestart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
