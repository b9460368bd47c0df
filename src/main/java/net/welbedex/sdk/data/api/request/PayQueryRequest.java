/*
 * Order-status query made of the order ID given to setOrderId, plus the shared fields and
 * game_key. An unset ID stays null.
 */
package net.welbedex.sdk.data.api.request;

import android.content.Context;

import net.welbedex.sdk.core.SdkManager;

public class PayQueryRequest extends BaseRequest {

    private String order_id;

    private String game_key;

    public PayQueryRequest(Context context) {
        super(context);
        this.game_key = SdkManager.getInstance().getGameKey();
    }

    public void setOrderId(String orderId) {
        this.order_id = orderId;
    }
}
