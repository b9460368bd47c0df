/*
 * Keeps the account and password for the third bind-phone step. confirm() sends the user back to
 * the second step with them and closes this dialog, while cancel() only closes it.
 */
package net.welbedex.sdk.account;

public class BindPhone3PresenterImpl implements BindPhone3Contract.BindPhone3Presenter {

    private String account;
    private String password;

    private final BindPhone3Contract.BindPhone3View view;

    private BindPhone3PresenterImpl(String account, String password, BindPhone3Contract.BindPhone3View view) {
        this.account = account;
        this.password = password;
        this.view = view;
        view.setPresenter(this);
    }

    public static void attach(String account, String password, BindPhone3Contract.BindPhone3View view) {
        new BindPhone3PresenterImpl(account, password, view);
    }

    @Override
    public void onViewReady() {

    }

    @Override
    public void confirm() {
        // The second step is opened before closing, so this dialog's fragment manager is still
        // available.
        view.showBindPhone2(account, password);
        view.closeDialog();
    }

    @Override
    public void cancel() {
        view.closeDialog();
    }
}
