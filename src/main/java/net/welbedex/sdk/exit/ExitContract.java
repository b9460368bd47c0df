/*
 * The exit dialog's view and presenter pair: the view can close itself, and the presenter handles
 * confirm, cancel and dismissal.
 */
package net.welbedex.sdk.exit;

import net.welbedex.sdk.core.BasePresenter;
import net.welbedex.sdk.core.BaseView;

public interface ExitContract {

    interface ExitView extends BaseView<ExitPresenter> {

        void closeDialog();
    }

    interface ExitPresenter extends BasePresenter {

        void confirmExit();

        void cancelExit();

        void cancel();
    }
}
