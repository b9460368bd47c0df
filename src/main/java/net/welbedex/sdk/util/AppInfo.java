/*
 * Reads the host app's version name, version code and manifest meta-data, each returned as a
 * string.
 */
package net.welbedex.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Values of the host app's own package. A value that cannot be read is empty.
 */
public class AppInfo {

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A missing package and a package without a version name both give "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // The code is turned into decimal text, so version code 12 gives "12".
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the app declares no meta-data, which gives "" as a missing key
            // does.
            Object value = metaData == null ? null : metaData.get(key);
            // A value of any type is turned into text, so an integer 5 in the manifest gives "5".
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
