/*
 * Pairs a view, which can call showBindPhone2 with an account and password or close its dialog,
 * with a presenter that receives confirm and cancel.
 */
package net.welbedex.sdk.account;

import net.welbedex.sdk.core.BasePresenter;
import net.welbedex.sdk.core.BaseView;

public interface BindPhone3Contract {

    interface BindPhone3View extends BaseView<BindPhone3Presenter> {

        void showBindPhone2(String account, String password);

        void closeDialog();
    }

    interface BindPhone3Presenter extends BasePresenter {

        void confirm();

        void cancel();
    }
}
