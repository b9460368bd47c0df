/*
 * Carries the account and password through the first bind-phone step. attach() builds the
 * presenter and registers it with the view through setPresenter, and next() hands both values to
 * the second step.
 */
package net.welbedex.sdk.account;

public class BindPhone1PresenterImpl implements BindPhone1Contract.BindPhone1Presenter {

    private String account;
    private String password;

    private final BindPhone1Contract.BindPhone1View view;

    private BindPhone1PresenterImpl(String account, String password, BindPhone1Contract.BindPhone1View view) {
        this.account = account;
        this.password = password;
        this.view = view;
        view.setPresenter(this);
    }

    public static void attach(String account, String password, BindPhone1Contract.BindPhone1View view) {
        new BindPhone1PresenterImpl(account, password, view);
    }

    @Override
    public void onViewReady() {

    }

    @Override
    public void next() {
        // The next step is opened before this dialog closes, so this dialog's fragment manager is
        // used while it is still attached.
        view.showBindPhone2(account, password);
        view.closeDialog();
    }
}
