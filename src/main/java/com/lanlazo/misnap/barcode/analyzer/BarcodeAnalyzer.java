/*
 * Wraps a native barcode scanning library for camera preview frames. init configures the library
 * with the SDK key, active code types, scan direction, speed level, result type and minimum
 * lengths, then subscribes to the event bus. After that, analyze scans one grayscale frame through
 * scanFrame and turns the outcome into a BarcodeAnalyzerResult through toResult. The library is
 * driven only through static calls, so its settings are not held per instance. The orientation
 * fields feed computeScanDirection both at init and on updateOrientation, and the speed can change
 * later through setScanningSpeed or a SetBarcodeSpeedEvent.
 */
package com.lanlazo.misnap.barcode.analyzer;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.manateeworks.BarcodeScanner;
import com.lanlazo.misnap.barcode.R;
import com.lanlazo.misnap.barcode.events.BarcodeAnalyzerResult;
import com.lanlazo.misnap.barcode.events.SetBarcodeSpeedEvent;
import com.lanlazo.misnap.params.BarcodeParamMgr;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class BarcodeAnalyzer {

    protected Context mAppContext;
    /**
     * Set only at the end of init and cleared by deinit; while it is false, analyze returns code
     * 2.
     */
    protected boolean mIsInitialized;
    /**
     * Guards analyze against re-entry; a second call while a frame is in progress returns code 3.
     */
    protected boolean mIsAnalyzingFrame;
    protected BarcodeParamMgr mBarcodeParamMgr;
    /**
     * These three fields hold the frame from the latest analyze call so scanFrame can read it
     * without parameters.
     */
    protected byte[] mPreviewYuv;
    protected int mPreviewWidth;
    protected int mPreviewHeight;
    protected int mDeviceOrientation;
    protected int mDocumentOrientation;

    public BarcodeAnalyzer(Context context, JSONObject params, int deviceOrientation, int documentOrientation) {
        mAppContext = context.getApplicationContext();
        mBarcodeParamMgr = new BarcodeParamMgr(params);
        mDeviceOrientation = deviceOrientation;
        mDocumentOrientation = documentOrientation;
    }

    /**
     * Returns null when the library finds nothing, or when its result type matches neither branch
     * below; init sets result type 2, which takes the container branch.
     */
    private BarcodeScanner.b scanFrame() {
        BarcodeScanner.b barcode = null;
        byte[] result = BarcodeScanner.MWBscanGrayscaleImage(mPreviewYuv,
                                                             mPreviewWidth,
                                                             mPreviewHeight);
        if (result == null) {
            return barcode;
        }

        if (BarcodeScanner.MWBgetResultType() == 2) {
            // Only the first of several results is used.
            BarcodeScanner.c results = new BarcodeScanner.c(result);
            // An empty container leaves barcode null, which toResult turns into code 1.
            if (0 < results.b) {
                barcode = results.a(0);
            }
        } else if (BarcodeScanner.MWBgetResultType() == 1) {
            // For result type 1 the raw bytes are wrapped here, with their Arrays.toString form as
            // the text fallback (bytes 65 and 66 give "[65, 66]") and the value of MWBgetLastType.
            barcode = new BarcodeScanner.b();
            barcode.b = result;
            barcode.a = Arrays.toString(result);
            barcode.c = BarcodeScanner.MWBgetLastType();
        }

        return barcode;
    }

    /**
     * A null barcode, null bytes or a negative c all become code 1; otherwise the bytes are kept
     * as they are, and text is decoded from them.
     */
    private BarcodeAnalyzerResult toResult(BarcodeScanner.b barcode) {
        BarcodeAnalyzerResult result;
        if (barcode == null || barcode.b == null) {
            result = new BarcodeAnalyzerResult(1);
        } else {
            byte[] pdf417RawData = barcode.b;
            String[] encodingsArray = new String[] {
                "UTF-8",
                "ISO-8859-1",
                "US-ASCII",
                "UTF-16"};
            String decodedText = null;
            // Tries each charset in order and stops at the first that decodes without error, since
            // newDecoder reports malformed input by throwing. Bytes 0xC3 0xA9 give "é" under
            // UTF-8, while a lone 0xFF fails UTF-8 and falls through to ISO-8859-1, giving "ÿ".
            for (String encodingName : encodingsArray) {
                try {
                    Charset encoding = Charset.forName(encodingName);
                    decodedText = encoding.newDecoder().decode(ByteBuffer.wrap(barcode.b)).toString();
                    break;
                } catch (CharacterCodingException e) {
                    e.printStackTrace();
                }
            }
            // The string field is used only if every charset threw.
            if (decodedText == null) {
                decodedText = barcode.a;
            }

            // Any non-negative c counts as success with the SuccessPDF417 label; a negative value
            // gives code 1 even though text was decoded.
            if (0 <= barcode.c) {
                result = new BarcodeAnalyzerResult(decodedText,
                                                   pdf417RawData,
                                                   "SuccessPDF417");
            } else {
                result = new BarcodeAnalyzerResult(1);
            }
        }

        return result;
    }

    /**
     * A portrait document on a landscape device gives 2. Portrait on portrait, or any case where
     * either orientation is neither portrait nor landscape, gives 1.
     */
    private int computeScanDirection() {
        int direction;

        // Vertical scanning only when document and device orientations differ.
        if (((mDocumentOrientation == Configuration.ORIENTATION_PORTRAIT)
             && (mDeviceOrientation == Configuration.ORIENTATION_LANDSCAPE))
            || ((mDocumentOrientation == Configuration.ORIENTATION_LANDSCAPE)
                && (mDeviceOrientation == Configuration.ORIENTATION_PORTRAIT))) {
            direction = 2;
        } else {
            direction = 1;
        }

        return direction;
    }

    private void configureScanner() {
        // The key comes from the app's string resources, which is why the constructor keeps the
        // application context.
        Resources Res = mAppContext.getResources();
        BarcodeScanner.MWBregisterSDK(Res.getString(R.string.barcode_sdk_key), mAppContext);
        BarcodeScanner.MWBsetActiveCodes(mBarcodeParamMgr.getBarcodeTypes());
        BarcodeScanner.MWBsetDirection(computeScanDirection());
    }

    public BarcodeAnalyzerResult analyze(byte[] previewYuv, int previewWidth, int previewHeight) {
        BarcodeAnalyzerResult result = null;
        // Both early returns leave the library and the frame fields untouched.
        if (false == mIsInitialized) {
            return new BarcodeAnalyzerResult(2);
        }
        if (true == mIsAnalyzingFrame) {
            return new BarcodeAnalyzerResult(3);
        }

        // The flag is cleared only after toResult returns, so the frame fields set below stay
        // fixed for the whole scan.
        mIsAnalyzingFrame = true;
        mPreviewWidth = previewWidth;
        mPreviewHeight = previewHeight;
        mPreviewYuv = previewYuv;
        BarcodeScanner.b barcode = scanFrame();
        result = toResult(barcode);
        mIsAnalyzingFrame = false;

        return result;
    }

    public void deinit() {
        // Unregistering first means SetBarcodeSpeedEvents no longer reach this instance once the
        // library is cleaned up.
        EventBus.getDefault()
            .unregister(this);
        BarcodeScanner.MWBcleanupLib();
        mIsInitialized = false;
    }

    public boolean init() {
        // Cleared first so that analyze keeps rejecting frames until every setting below has been
        // applied.
        mIsInitialized = false;

        configureScanner();
        // The default event bus refuses to register the same subscriber twice, so a second init
        // needs a deinit in between.
        EventBus.getDefault()
            .register(this);

        BarcodeScanner.MWBsetLevel(mBarcodeParamMgr.getBarcodeSpeed());
        BarcodeScanner.MWBsetResultType(2);
        // Each of these five code masks gets the same minimum length of 5.
        BarcodeScanner.MWBsetMinLength(256, 5);
        BarcodeScanner.MWBsetMinLength(8192, 5);
        BarcodeScanner.MWBsetMinLength(8, 5);
        BarcodeScanner.MWBsetMinLength(1024, 5);
        BarcodeScanner.MWBsetMinLength(4096, 5);

        mIsInitialized = true;
        return mIsInitialized;
    }

    @Subscribe
    public void onEvent(SetBarcodeSpeedEvent setBarcodeSpeedEvent) {
        setScanningSpeed(setBarcodeSpeedEvent.speed);
    }

    public void setScanningSpeed(int speed) {
        BarcodeScanner.MWBsetLevel(speed);
    }

    /**
     * The new direction is applied at once, so it holds from the next scanned frame without
     * running init again.
     */
    public void updateOrientation(int deviceOrientation,
                                  int documentOrientation) {
        mDeviceOrientation = deviceOrientation;
        mDocumentOrientation = documentOrientation;
        BarcodeScanner.MWBsetDirection(computeScanDirection());
    }
}
