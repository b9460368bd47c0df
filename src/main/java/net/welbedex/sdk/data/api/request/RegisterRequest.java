/*
 * Registration request carrying the registration type, phone and verification code with the shared
 * fields. game_key is copied from SdkManager at construction, so the key has to be set there
 * first.
 */
package net.welbedex.sdk.data.api.request;

import android.content.Context;

import net.welbedex.sdk.core.SdkManager;

public class RegisterRequest extends BaseRequest {

    private String register_type;
    private String phone;
    private String vcode;

    private String game_key;

    public RegisterRequest(Context context) {
        super(context);
        this.game_key = SdkManager.getInstance().getGameKey();
    }

    public void setRegisterType(String registerType) {
        this.register_type = registerType;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }

}
