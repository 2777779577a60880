/*
 * Starts a barcode scan through the ZXing IntentIntegrator from the app's KonyMain activity and
 * passes the result back to a script callback. scanBarcode registers a ResultListener for the
 * integrator's request code, stores the callback in the instance, and then launches the scan. When
 * the activity result arrives, the listener parses it and calls the stored callback with the
 * format name and the contents.
 */
package com.galvonex.thirdparty.intent;

import android.content.Intent;
import android.util.Log;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.solvavo.android.KonyMain;
import com.solvavo.ffi.ActivityResultListener;
import com.solvavo.vm.Function;

public class ScanAnyBarcode {

	/**
	 * ResultListener reads this callback when the result arrives; the static entry point creates a
	 * fresh instance for each call, so each scan keeps its own callback.
	 */
	private Function cb;

	public static void scanBarcode(Function cb) {
		ScanAnyBarcode flightObject = new ScanAnyBarcode();
		flightObject.scanBarcode(KonyMain.getActContext(), cb);
	}

	public void scanBarcode(Object activityContext, Function cb) {
		Log.d("Inside FFI Code::scanBarcode()", "==scanBarcode() called");
		((KonyMain) activityContext).registerActivityResultListener(IntentIntegrator.REQUEST_CODE, new ResultListener());
		this.cb = cb;
		IntentIntegrator intentIntegrator = new IntentIntegrator(
				((KonyMain) activityContext));
		intentIntegrator.initiateScan();
	}

	class ResultListener implements ActivityResultListener {
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			Log.d("Inside FFI Code::onActivityResult()",
					"==ThirdPartyIntent onActivityResult called");
			IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
			
			try {
				Log.d("Inside FFI Code::onActivityResult()", "==FormatName ="+scanResult.getFormatName()+" Contents ="+scanResult.getContents());
				cb.execute(new Object[] {scanResult.getFormatName(),scanResult.getContents()   });
				
			} catch (Exception e) {
				Log.d("Inside FFI Code::onActivityResult() Exception block", "LuaCallback invocation failed");
				e.printStackTrace();
			}
		}

	}

}
