/*
 * Reports whether the device's mobile services are available by loading the availability class by
 * name and calling it through reflection, so there is no compile-time dependency on that library.
 * Any failure is logged and yields false. Otherwise a status of 0 yields true and any other status
 * yields false.
 */
package app.bridge;

import android.content.Context;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.lang.reflect.Method;

public class HuaweiServicesChecker {
    public static Boolean isHuaweiServicesAvailable() {
        Object status = null;
        try {
            Class<?> huaweiApiAvailabilityClass = Class.forName("com.huawei.hms.api.HuaweiApiAvailability");
            Method getInstanceMethod = huaweiApiAvailabilityClass.getMethod("getInstance");
            // getInstance is static, so the receiver passed to invoke is ignored.
            Object huaweiApiAvailabilityObject = getInstanceMethod.invoke(huaweiApiAvailabilityClass);
            Class<?>[] argTypes = new Class[]{Context.class};
            Method isHuaweiServicesAvailableMethod = huaweiApiAvailabilityClass.getMethod("isHuaweiMobileServicesAvailable",argTypes);
            status = isHuaweiServicesAvailableMethod.invoke(huaweiApiAvailabilityObject, KonyMain.getAppContext());
        } catch (Exception e) {
            KonyApplication.getInstance().log(0, "HuaweiMobileServicesUtil", "HuaweiApiAvailability Class Not Available");
        }
        if(status != null) {
            int result = (int) status;
            KonyApplication.getInstance().log(0, "HuaweiMobileServicesUtil", "isHuaweiMobileServicesAvailable(): (0 for SUCCESS) status = "+ status);
            return (result==0 )?true:false;
        }else {
            return false;
        }
    }
}
