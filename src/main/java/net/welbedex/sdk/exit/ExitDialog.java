/*
 * A confirm-exit dialog that sends its confirm and cancel buttons, and being cancelled, to its
 * presenter, and tells the presenter when it resumes.
 */
package net.welbedex.sdk.exit;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import net.welbedex.sdk.R;

public class ExitDialog extends DialogFragment implements ExitContract.ExitView {

    /**
     * Must be set through setPresenter before the dialog is shown, because the button listeners,
     * onCancel and onResume all call it.
     */
    private ExitContract.ExitPresenter presenter;

    public static ExitDialog newInstance() {
        return new ExitDialog();
    }

    @Override
    public void closeDialog() {
        dismiss();
    }

    @Override
    public void setPresenter(ExitContract.ExitPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling (back, for example) goes to cancel, not cancelExit, so the presenter can tell
        // it apart from the cancel button.
        presenter.cancel();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside do not cancel the dialog; the back key still does and reaches onCancel.
        getDialog().setCanceledOnTouchOutside(false);
        View view = inflater.inflate(R.layout.cx_dialog_fragment_exit, container);

        view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.confirmExit();
            }
        });

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.cancelExit();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter hears onViewReady on every resume, not only the first.
        presenter.onViewReady();
    }
}
