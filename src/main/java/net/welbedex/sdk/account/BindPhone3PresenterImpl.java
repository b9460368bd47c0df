package net.welbedex.sdk.account;

public class BindPhone3PresenterImpl implements BindPhone3Contract.BindPhone3Presenter {

    private String phone;
    private String code;

    private final BindPhone3Contract.BindPhone3View view;

    private BindPhone3PresenterImpl(String phone, String code, BindPhone3Contract.BindPhone3View view) {
        this.phone = phone;
        this.code = code;
        this.view = view;
        view.setPresenter(this);
    }

    public static void attach(String phone, String code, BindPhone3Contract.BindPhone3View view) {
        new BindPhone3PresenterImpl(phone, code, view);
    }

    @Override
    public void onViewReady() {

    }

    @Override
    public void confirm() {
        view.showBindPhone2(phone, code);
        view.closeDialog();
    }

    @Override
    public void cancel() {
        view.closeDialog();
    }
}
