/*
 * Relays the exit dialog's choice to the SDK listener. confirmExit closes the dialog and reports
 * status 0, cancelExit closes it and reports 1 through cancel(), and cancel() on its own reports 1
 * without closing.
 */
package net.welbedex.sdk.exit;

import net.welbedex.sdk.core.SdkManager;

public class ExitPresenterImpl implements ExitContract.ExitPresenter {

    private final ExitContract.ExitView view;

    private final SdkManager.SdkListener listener;

    private ExitPresenterImpl(ExitContract.ExitView view) {
        // The listener is read once here, so a later setListener call does not reach a presenter
        // that is already attached.
        this.listener = SdkManager.getInstance().getListener();

        this.view = view;
        this.view.setPresenter(this);
    }

    public static void attach(ExitContract.ExitView view) {
        new ExitPresenterImpl(view);
    }

    @Override
    public void onViewReady() {

    }

    @Override
    public void confirmExit() {
        view.closeDialog();
        listener.onStatus(0);
    }

    @Override
    public void cancelExit() {
        view.closeDialog();
        cancel();
    }

    @Override
    public void cancel() {
        listener.onStatus(1);
    }
}
