/*
 * Shows the third bind-phone dialog, which has no title and is not dismissed by outside touches.
 * Its positive button calls the presenter's confirm() and its cancel button calls cancel(). When
 * asked, it opens the second step under the tag the first step also uses, reuses any instance
 * already shown, and attaches a fresh presenter carrying the account and password.
 */
package net.welbedex.sdk.account;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import net.welbedex.sdk.R;

public class BindPhone3Dialog extends DialogFragment
        implements BindPhone3Contract.BindPhone3View {

    private BindPhone3Contract.BindPhone3Presenter presenter;

    public static BindPhone3Dialog newInstance() {
        return new BindPhone3Dialog();
    }

    @Override
    public void closeDialog() {
        dismiss();
    }

    @Override
    public void showBindPhone2(String account, String password) {
        // This tag matches the one in the first step, so returning from the third step reuses any
        // second-step dialog still registered rather than adding another.
        final String TAG = "BindPhone3_2Dialog";

        BindPhone2Dialog dialog = (BindPhone2Dialog) getFragmentManager().findFragmentByTag(TAG);

        if (dialog == null) {
            dialog = BindPhone2Dialog.newInstance();
            dialog.show(getFragmentManager(), TAG);
        }

        // Attaching again gives the second step a new presenter with a fresh 60-second countdown,
        // whether or not the dialog was reused.
        BindPhone2PresenterImpl.attach(account, password, dialog);
    }

    @Override
    public void setPresenter(BindPhone3Contract.BindPhone3Presenter presenter) {
        this.presenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        View view = inflater.inflate(R.layout.cx_dialog_fragment_bind_phone_3_3, container);

        view.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.confirm();
            }
        });

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.cancel();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onViewReady();
    }
}
