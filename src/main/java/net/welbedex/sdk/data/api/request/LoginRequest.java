/*
 * Login request that adds login type, account and password to the shared fields, and copies the
 * game key into game_key at construction. The caller chooses the login_type value; nothing here
 * checks it.
 */
package net.welbedex.sdk.data.api.request;

import android.content.Context;

import net.welbedex.sdk.core.SdkManager;

public class LoginRequest extends BaseRequest {

    private String login_type;
    private String account;
    private String password;

    private String game_key;

    public LoginRequest(Context context) {
        super(context);
        this.game_key = SdkManager.getInstance().getGameKey();
    }

    public void setLoginType(String loginType) {
        this.login_type = loginType;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}
