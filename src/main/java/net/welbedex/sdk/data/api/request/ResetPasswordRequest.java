/*
 * Password reset request carrying the new password together with the phone and its verification
 * code, plus the shared fields and game_key.
 */
package net.welbedex.sdk.data.api.request;

import android.content.Context;

import net.welbedex.sdk.core.SdkManager;

public class ResetPasswordRequest extends BaseRequest {

    private String password;
    private String phone;
    private String vcode;
    private String game_key;

    public ResetPasswordRequest(Context context) {
        super(context);
        this.game_key = SdkManager.getInstance().getGameKey();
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
