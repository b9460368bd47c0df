/*
 * Contract for the first bind-phone step: next() asks the view to open the second step with the
 * account and password, then close itself.
 */
package net.welbedex.sdk.account;

import net.welbedex.sdk.core.BasePresenter;
import net.welbedex.sdk.core.BaseView;

public interface BindPhone1Contract {

    interface BindPhone1View extends BaseView<BindPhone1Presenter> {

        void showBindPhone2(String account, String password);

        void closeDialog();
    }

    interface BindPhone1Presenter extends BasePresenter {

        void next();
    }
}
