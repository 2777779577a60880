package com.solvavo.api.ui;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

/**
 * Script widget of a camera (shown by KonyVideoCamera). The camera widget library opens and
 * closes its camera, takes a picture (its JPEG bytes kept as rawBytes and sent to onCapture),
 * records video and lists the camera sources the device has.
 */
public class LuaCamera extends LuaWidget {
    public static final String ATTR_CAMERA_ACCESS_MODE = "accessMode";
    public static final String ATTR_CAMERA_ENABLE_OVERLAY = "enableOverlay";
    public static final String ATTR_CAMERA_ENABLE_PHOTO_CROP_FEATURE = "enablePhotoCropFeature";
    public static final String ATTR_CAMERA_FOCUS_MODE = "focusMode";
    public static final String ATTR_CAMERA_RAW_BYTES = "rawBytes";
    public static final String ATTR_CAMERA_ON_CAPTURE = "onCapture";

    private KonyVideoCamera camera;

    /** The camera widget whose camera is open, or null. */
    public static KonyCamera getCameraWidget() {
        return KonyCamera.activeCamera;
    }

    @Override
    public LuaWidget createClone() {
        return cloneAs(new LuaCamera());
    }

    @Override
    public View getWidget() {
        if (konyWidget == null) {
            camera = new KonyVideoCamera(KonyMain.getActContext());
            camera.applyLayout();
            konyWidget = camera.layoutbox;
            widgetState = KONY_WIDGET_RESTORE;
        }
        return konyWidget;
    }

    public void openCamera() {
        getWidget();
        camera.openCamera();
    }

    public void closeCamera() {
        if (camera != null) {
            camera.closeCamera();
        }
    }

    /** Takes a picture; its JPEG bytes become rawBytes and onCapture gets this widget. */
    public void takePicture() {
        if (camera == null) {
            return;
        }
        camera.takePicture(new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera unused) {
                LuaCamera.super.setTable(ATTR_CAMERA_RAW_BYTES, new RawBytes(data));
                Object callback = LuaCamera.super.getTable(ATTR_CAMERA_ON_CAPTURE);
                if (callback instanceof Function) {
                    Message msg = Message.obtain();
                    msg.what = 7;
                    msg.obj = callback;
                    Bundle args = new Bundle(1);
                    args.putSerializable("key0", LuaCamera.this);
                    msg.setData(args);
                    KonyMain.getLuaHandler().sendMessage(msg);
                }
            }
        });
    }

    public void startVideoCapture() {
        if (camera != null) {
            camera.startVideoCapture();
        }
    }

    public void stopVideoCapture() {
        if (camera != null) {
            camera.stopVideoCapture();
        }
    }

    /** The camera sources the device has: back (0) and front (1). */
    public LuaTable getSupportedCameraSources() {
        LuaTable sources = new LuaTable();
        boolean back = false, front = false;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            back |= info.facing == Camera.CameraInfo.CAMERA_FACING_BACK;
            front |= info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        if (back) {
            sources.add(Double.valueOf(KonyCamera.CAMERA_SOURCE_BACK));
        }
        if (front) {
            sources.add(Double.valueOf(KonyCamera.CAMERA_SOURCE_FRONT));
        }
        return sources;
    }
}
