/*
 * Finds the build channel from the name of a marker entry under META-INF in the installed APK. It
 * keeps the result in a static cache and falls back to a caller-supplied default.
 */
package net.welbedex.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ApkChannelReader {
	private static String channelCache;

	public static String getChannel(Context context, String defaultChannel) {
		if (!TextUtils.isEmpty(channelCache)) {
			defaultChannel = channelCache;
		} else {
			// An empty read is cached too, but the emptiness check above means the APK is scanned
			// again on the next call.
			channelCache = readChannelFromApk(context, "cxchannel_");
			if (!TextUtils.isEmpty(channelCache)) {
				defaultChannel = channelCache;
			}
		}
		return defaultChannel;
	}

	private static String readChannelFromApk(Context context, String channelPrefix) {
		// 从apk包中获取META-INF/cxchannel_xxx文件
		final String CHANNEL_FILE_PATH = "META-INF/" + channelPrefix;
		String channel = "";
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(context.getApplicationInfo().sourceDir);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String name = entry.getName();
				if (name.startsWith(CHANNEL_FILE_PATH)) {
					channel = name;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		String[] segs = channel.split("_");
		// Everything after the first underscore is the channel: "META-INF/cxchannel_store" gives
		// "store", "META-INF/cxchannel_a_b" gives "a_b", and no matching entry gives "".
		return segs.length >= 2 ? channel.substring(segs[0].length() + 1) : "";
	}
}
