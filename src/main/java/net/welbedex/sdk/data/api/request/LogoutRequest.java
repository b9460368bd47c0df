/*
 * Logout request fields: the game key is read from SdkManager when the request is built, and the
 * token has to be set afterwards with setToken.
 */
package net.welbedex.sdk.data.api.request;

import android.content.Context;

import net.welbedex.sdk.core.SdkManager;

public class LogoutRequest extends BaseRequest {

    private String token;

    private String game_key;

    public LogoutRequest(Context context) {
        super(context);
        this.game_key = SdkManager.getInstance().getGameKey();
    }

    public void setToken(String token) {
        this.token = token;
    }
}
