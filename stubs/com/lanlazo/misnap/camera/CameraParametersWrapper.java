package com.lanlazo.misnap.camera;

import java.util.List;

/**
 * Stand-in for the capture SDK's camera parameters (not part of this source): the sizes and
 * modes a camera offers.
 */
public class CameraParametersWrapper {
    private final List<CameraSize> pictureSizes;
    private final List<CameraSize> previewSizes;
    private final List<String> flashModes;
    private final List<String> focusModes;

    public CameraParametersWrapper(List<CameraSize> pictureSizes, List<CameraSize> previewSizes,
                                   List<String> flashModes, List<String> focusModes) {
        this.pictureSizes = pictureSizes;
        this.previewSizes = previewSizes;
        this.flashModes = flashModes;
        this.focusModes = focusModes;
    }
}
