// Stand-in for the Huawei Map Kit SDK (not served by any registry): a change of the camera, worked
// out against the current camera and the map's size.
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
