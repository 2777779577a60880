package com.lanlazo.misnap.camera;

/**
 * Receives the encoded picture bytes produced by takePicture.
 */
public interface PictureCallback {
    /**
     * Called with the JPEG data of the taken picture.
     */
    void onPictureTaken(byte[] data);
}
