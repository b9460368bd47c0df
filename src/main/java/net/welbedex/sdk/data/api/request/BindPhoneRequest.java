/*
 * Request body for binding a phone number to an account. It inherits the device fields, adds the
 * account credentials plus the phone and its verification code, and repeats the game key in
 * game_key alongside the inherited gamekey. Any setter left uncalled leaves its field null.
 */
package net.welbedex.sdk.data.api.request;

import android.content.Context;

import net.welbedex.sdk.core.SdkManager;

/**
 * 绑定手机号
 */
public class BindPhoneRequest extends BaseRequest {

    private String account;
    private String password;
    private String phone;
    private String vcode;
    private String game_key;

    public BindPhoneRequest(Context context) {
        super(context);
        this.game_key = SdkManager.getInstance().getGameKey();
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }
}
