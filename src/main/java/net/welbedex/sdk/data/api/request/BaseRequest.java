/*
 * Common payload for every API request. The constructor snapshots device, app and SDK identity
 * values once, so each subclass instance carries them alongside its own fields. Values are fixed
 * at construction, so a request built before SdkManager holds its game key keeps whatever
 * getGameKey returned then.
 */
package net.welbedex.sdk.data.api.request;

import android.content.Context;

import net.welbedex.sdk.core.SdkManager;
import net.welbedex.sdk.util.ApkChannelReader;
import net.welbedex.sdk.util.AppInfo;
import net.welbedex.sdk.util.CpuInfo;
import net.welbedex.sdk.util.DeviceInfo;
import net.welbedex.sdk.util.UuidUtil;

public class BaseRequest {

    private String uuid;
    private String gamekey;
    private String gamepkgname;
    private String gamepkgversion;
    private String gamebuildversion;
    private String os;
    private String osversion;
    private String carrier;
    private String devicemodel;
    private String sdkversion;
    private String screensize;
    private String androidid;
    private String imei;
    private String imsi;
    private String devicemanufacturer;
    private String macaddress;
    private String cpuabi;
    private String fenbaoid;

    public BaseRequest(Context context) {
        this.uuid = UuidUtil.getUuid(context);
        this.gamekey = SdkManager.getInstance().getGameKey();
        this.gamepkgname = context.getPackageName();
        this.gamepkgversion = AppInfo.getVersionName(context);
        this.gamebuildversion = AppInfo.getVersionCode(context);
        // A fixed constant, not read from the device.
        this.os = "1";
        this.osversion = DeviceInfo.getOsVersion();
        // The carrier is derived from the SIM operator code rather than read directly.
        this.carrier = DeviceInfo.getCarrier(DeviceInfo.getSimOperator(context));
        this.devicemodel = DeviceInfo.getDeviceModel();
        // Read from the host app's manifest meta-data under CXSDK_VERSION, so it reflects that
        // app's build and not a constant in this code.
        this.sdkversion = AppInfo.getMetaData(context, "CXSDK_VERSION");
        this.screensize = DeviceInfo.getScreenSize(context);
        this.androidid = DeviceInfo.getAndroidId(context);
        this.imei = DeviceInfo.getImei(context);
        this.imsi = DeviceInfo.getImsi(context);
        this.devicemanufacturer = DeviceInfo.getManufacturer();
        this.macaddress = DeviceInfo.getMacAddress(context);
        this.cpuabi = CpuInfo.getCpuAbi();
        this.fenbaoid = ApkChannelReader.getChannel(context, "");
    }

}
