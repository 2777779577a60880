// Stand-in for the Huawei Map Kit SDK (not served by any registry).
package com.huawei.hms.maps;

public interface OnMapReadyCallback {
    void onMapReady(HuaweiMap map);
}
