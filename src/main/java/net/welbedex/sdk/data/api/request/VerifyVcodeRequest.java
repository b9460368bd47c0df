/*
 * Sends a phone number and the code received on it for checking, with the shared device fields and
 * no separate game_key.
 */
package net.welbedex.sdk.data.api.request;

import android.content.Context;

public class VerifyVcodeRequest extends BaseRequest {

    private String phone;
    private String vcode;

    public VerifyVcodeRequest(Context context) {
        super(context);
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }

}
