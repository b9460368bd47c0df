/*
 * Shows the second bind-phone dialog with phone and code fields, a send-code button and a bind
 * button. Each click reads the fields' current text and passes it, with the application context,
 * to the presenter. The presenter calls back to relabel or disable the send-code button, show
 * messages, open the third step or close the dialog. Dismissal stops the presenter's countdown,
 * and each resume tells the presenter the view is ready.
 */
package net.welbedex.sdk.account;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import net.welbedex.sdk.R;
import net.welbedex.sdk.util.CustomToast;

public class BindPhone2Dialog extends DialogFragment
        implements BindPhone2Contract.BindPhone2View {

    /**
     * Assigned in onCreateView, so setSendCodeText and setSendCodeEnabled only work once the view
     * has been created.
     */
    private Button sendCodeButton;

    private BindPhone2Contract.BindPhone2Presenter presenter;

    public static BindPhone2Dialog newInstance() {
        return new BindPhone2Dialog();
    }

    @Override
    public void closeDialog() {
        dismiss();
    }

    @Override
    public void setSendCodeText(String countdown) {
        sendCodeButton.setText(countdown);
    }

    @Override
    public void showBindPhone3(String account, String password) {
        // This step has its own tag, so a third-step dialog already shown is reused and only given
        // a new presenter.
        final String TAG = "BindPhone3_3Dialog";

        BindPhone3Dialog dialog = (BindPhone3Dialog) getFragmentManager().findFragmentByTag(TAG);

        if (dialog == null) {
            dialog = BindPhone3Dialog.newInstance();
            dialog.show(getFragmentManager(), TAG);
        }

        BindPhone3PresenterImpl.attach(account, password, dialog);
    }

    @Override
    public void setPresenter(BindPhone2Contract.BindPhone2Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setSendCodeEnabled(boolean enabled) {
        sendCodeButton.setEnabled(enabled);
    }

    @Override
    public void showToast(String message) {
        // Success notices use the custom toast centred on screen, whereas showError uses a
        // standard toast at the default position.
        CustomToast toast = CustomToast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void showError(String message) {
        Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Window setup is done before the layout is inflated and returned as the dialog content,
        // because the no-title feature has to be requested before content is set.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        View view = inflater.inflate(R.layout.cx_dialog_fragment_bind_phone_3_2, container);

        final EditText phoneField = view.findViewById(R.id.phone);
        final EditText codeField = view.findViewById(R.id.code);

        sendCodeButton = view.findViewById(R.id.sendCode);
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = getActivity().getApplicationContext();
                // The field text is read at click time, so the latest input is what gets sent.
                String phone = phoneField.getText().toString();
                presenter.sendCode(context, phone);
            }
        });

        view.findViewById(R.id.bindPhone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = getActivity().getApplicationContext();
                String phone = phoneField.getText().toString();
                String vcode = codeField.getText().toString();
                presenter.bindPhone(context, phone, vcode);
            }
        });

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancelling here nulls the presenter's timer, and the request callbacks check for that
        // null so they skip UI updates once the dialog is gone.
        presenter.stopCountdown();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onViewReady();
    }
}
