package net.welbedex.sdk.account;

public class BindPhone1PresenterImpl implements BindPhone1Contract.BindPhone1Presenter {

    private String phone;
    private String code;

    private final BindPhone1Contract.BindPhone1View view;

    private BindPhone1PresenterImpl(String phone, String code, BindPhone1Contract.BindPhone1View view) {
        this.phone = phone;
        this.code = code;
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
        view.showBindPhone2(phone, code);
        view.closeDialog();
    }
}
