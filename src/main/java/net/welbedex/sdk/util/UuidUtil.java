package net.welbedex.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * One random id for this install, made on first use and kept in the SDK's preferences.
 */
public class UuidUtil {

    public static synchronized String getUuid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("cx_sdk", Context.MODE_PRIVATE);
        String uuid = preferences.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
