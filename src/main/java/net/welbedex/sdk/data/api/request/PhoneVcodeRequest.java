/*
 * Asks the server to send a verification code to the phone set here; it adds no game_key field.
 */
package net.welbedex.sdk.data.api.request;

import android.content.Context;

public class PhoneVcodeRequest extends BaseRequest {

    private String phone;

    public PhoneVcodeRequest(Context context) {
        super(context);
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

}
