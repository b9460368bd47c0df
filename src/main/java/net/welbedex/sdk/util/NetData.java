/*
 * The encoding of the data that the SDK and its server exchange: the UTF-8 bytes of the JSON text
 * as Base64. parse undoes wrap.
 */
package net.welbedex.sdk.util;

import android.util.Base64;

import java.nio.charset.Charset;

public class NetData {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String wrap(String text) {
        return Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP);
    }

    public static String parse(String data) {
        return new String(Base64.decode(data, Base64.NO_WRAP), UTF_8);
    }
}
