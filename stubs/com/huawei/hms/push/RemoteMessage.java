// Stand-in for HMS Push Kit's message (Huawei Mobile Services, not served by any registry): the
// message's data, key to value.
package com.huawei.hms.push;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            data.put(key, value == null ? null : String.valueOf(value));
        }
    }

    public Map<String, String> getDataOfMap() {
        return data;
    }
}
