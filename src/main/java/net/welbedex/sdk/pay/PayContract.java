/*
 * The pay screen's view and presenter pair: the presenter submits the pay request and reports
 * results, while the view posts to the pay page, shows errors and finishes as paid, cancelled or
 * pending.
 */
package net.welbedex.sdk.pay;

import android.content.Context;

import net.welbedex.sdk.core.BaseView;
import net.welbedex.sdk.data.Order;

public interface PayContract {

    interface PayView extends BaseView<PayPresenterContract> {

        void showNetworkError();

        void showMessage(String msg);

        void postUrl(String url, byte[] postData);

        void finishWithSuccess(Order order);

        void finishWithCancel();

        void finishWithPending(Order order);

        Context getAppContext();
    }

    interface PayPresenterContract {

        String getChannelName();

        void onPayResult(int state, String orderId);

        void setOrderId(String orderId);

        void submitPayRequest();
    }
}
