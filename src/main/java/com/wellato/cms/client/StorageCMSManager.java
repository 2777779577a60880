package com.wellato.cms.client;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the client's values (user id, last access time, offline session count) in the app's
 * shared preferences, each with its own type, so they outlive the process.
 */
class StorageCMSManager implements CMSManager {

    private SharedPreferences preferences() {
        return KonyCMSClient.getContext().getSharedPreferences("KonyCMSStorage", Context.MODE_PRIVATE);
    }

    @Override
    public void put(Object key, Object data) {
        SharedPreferences.Editor editor = preferences().edit();
        String name = String.valueOf(key);
        if (data instanceof Integer) {
            editor.putInt(name, (Integer) data);
        } else if (data instanceof Long) {
            editor.putLong(name, (Long) data);
        } else {
            editor.putString(name, String.valueOf(data));
        }
        editor.apply();
    }

    @Override
    public Object get(Object key) {
        return preferences().getAll().get(String.valueOf(key));
    }

    @Override
    public void remove(Object key) {
        preferences().edit().remove(String.valueOf(key)).apply();
    }

    @Override
    public boolean contains(Object key) {
        return preferences().contains(String.valueOf(key));
    }
}
