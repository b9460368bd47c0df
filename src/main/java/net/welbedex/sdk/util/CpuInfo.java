/*
 * Reports the device's primary CPU ABI from Build.CPU_ABI.
 */
package net.welbedex.sdk.util;

import android.os.Build;

public class CpuInfo {

    public static String getCpuAbi() {
        return Build.CPU_ABI;
    }
}
