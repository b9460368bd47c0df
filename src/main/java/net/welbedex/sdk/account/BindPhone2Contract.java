/*
 * Contract for the second bind-phone step, where the user enters a phone number and SMS code. The
 * presenter sends the code, binds the phone or stops the resend countdown. The view updates the
 * send-code button, shows toasts or errors, opens the third step or closes.
 */
package net.welbedex.sdk.account;

import android.content.Context;

import net.welbedex.sdk.core.BasePresenter;
import net.welbedex.sdk.core.BaseView;

public interface BindPhone2Contract {

    interface BindPhone2View extends BaseView<BindPhone2Presenter> {

        void showBindPhone3(String account, String password);

        void closeDialog();

        void setSendCodeText(String countdownText);

        void setSendCodeEnabled(boolean enabled);

        void showToast(String message);

        void showError(String message);
    }

    interface BindPhone2Presenter extends BasePresenter {

        void stopCountdown();

        void sendCode(Context context, String phone);

        void bindPhone(Context context, String phone, String code);
    }
}
