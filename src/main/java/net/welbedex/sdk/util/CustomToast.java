/*
 * Wraps one platform Toast so callers can set its gravity and offsets before show; every method
 * passes straight through to that toast.
 */
package net.welbedex.sdk.util;

import android.content.Context;
import android.widget.Toast;

/**
 * A toast that can be placed, for the SDK's success messages.
 */
public class CustomToast {

    private final Toast toast;

    private CustomToast(Toast toast) {
        this.toast = toast;
    }

    public static CustomToast makeText(Context context, CharSequence msg, int duration) {
        return new CustomToast(Toast.makeText(context, msg, duration));
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }

    public void show() {
        toast.show();
    }
}
