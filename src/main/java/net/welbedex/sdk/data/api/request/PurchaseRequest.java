/*
 * Purchase request mirroring an Order's caller-facing fields: product name and price, the caller's
 * order ID and two extra parameters, plus the game account and a sandbox flag. Price is held as a
 * String here while Order keeps an int, so callers convert it before calling setProductPrice.
 */
package net.welbedex.sdk.data.api.request;

import android.content.Context;

import net.welbedex.sdk.core.SdkManager;

/**
 * 支付请求
 */
public class PurchaseRequest extends BaseRequest {

    private String game_key;
    private String game_account;
    /**
     * Stays false unless setSandbox is called.
     */
    private boolean is_sandbox;
    private String product_name;
    private String product_price;
    private String cp_order_id;
    private String extends_param1;
    private String extends_param2;

    public PurchaseRequest(Context context) {
        super(context);
        this.game_key = SdkManager.getInstance().getGameKey();
    }

    public void setGameAccount(String gameAccount) {
        this.game_account = gameAccount;
    }

    public void setSandbox(boolean sandbox) {
        is_sandbox = sandbox;
    }

    public void setProductName(String productName) {
        this.product_name = productName;
    }

    public void setProductPrice(String productPrice) {
        this.product_price = productPrice;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cp_order_id = cpOrderId;
    }

    public void setExtendsParam1(String extendsParam1) {
        this.extends_param1 = extendsParam1;
    }

    public void setExtendsParam2(String extendsParam2) {
        this.extends_param2 = extendsParam2;
    }
}
