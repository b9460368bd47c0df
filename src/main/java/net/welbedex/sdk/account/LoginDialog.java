/*
 * Shows the login dialog and forwards every user action to a LoginContract.LoginPresenter, which
 * calls back into the view methods here to fill fields, show toasts, switch dialogs or close. The
 * presenter arrives through setPresenter and must be set before onCreateView runs, since that
 * method calls loadAccounts on it. Saved accounts appear in a ListPopupWindow anchored under the
 * username field, backed by an AccountAdapter whose row clicks go through accountListener to the
 * presenter. Cancelling the dialog reports a logout through the presenter. Closing it from code
 * dismisses it, so no logout is reported.
 */
package net.welbedex.sdk.account;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.welbedex.sdk.R;
import net.welbedex.sdk.data.local.LocalAccount;
import net.welbedex.sdk.util.CustomToast;

public class LoginDialog extends DialogFragment implements LoginContract.LoginView {

    /**
     * Set by LoginPresenterImpl.attach through setPresenter. The view keeps the only reference
     * shown here, so the presenter lives as long as this dialog holds it.
     */
    private LoginContract.LoginPresenter presenter;
    private EditText usernameField;
    private EditText passwordField;
    /**
     * The adapter and popup are built in onCreate, before the view exists, and anchored to
     * usernameField later in onCreateView.
     */
    private AccountAdapter adapter;
    private ListPopupWindow accountPopup;
    /**
     * Arrow button that opens the saved-account popup. It is hidden when no saved accounts are
     * loaded.
     */
    private ImageView arrowView;

    public static LoginDialog newInstance() {
        return new LoginDialog();
    }

    @Override
    public void showAccountsArrow() {
        arrowView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showCustomToast(String msg) {
        // The toast is centred on screen, unlike showToast, which keeps Toast's default position.
        CustomToast customToast = CustomToast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT);
        customToast.setGravity(Gravity.CENTER, 0, 0);
        customToast.show();
    }

    @Override
    public void fillCredentials(String username, String password) {
        usernameField.setText(username);
        passwordField.setText(password);
    }

    @Override
    public void showAccounts(List<LocalAccount> accounts) {
        // The adapter keeps the list reference it is given, so a later removal on that same list
        // shows up after notifyDataSetChanged.
        adapter.setAccounts(accounts);
        accountPopup.show();
        // The divider is set after show() because the popup's ListView exists only once the popup
        // is showing.
        accountPopup.getListView().setDivider(new ColorDrawable(0xbb_ffffff));
        accountPopup.getListView().setDividerHeight(1);
    }

    @Override
    public void setPresenter(LoginContract.LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void hideAccountsArrow() {
        arrowView.setVisibility(View.GONE);
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void updateAccounts(List<LocalAccount> accounts) {
        adapter.setAccounts(accounts);
    }

    @Override
    public void dismissAccounts() {
        accountPopup.dismiss();
    }

    @Override
    public void showForgotPasswordDialog() {
        // Looks up an existing dialog by tag so repeated calls reuse it instead of stacking a
        // second one.
        ForgotPasswordCodeDialog dialog = (ForgotPasswordCodeDialog) getFragmentManager().findFragmentByTag("ForgotPassword2_1Dialog");
        if (dialog == null) {
            dialog = ForgotPasswordCodeDialog.create();
            dialog.show(getFragmentManager(), "ForgotPassword2_1Dialog");
        }
        // Attaches a new presenter even when the dialog was reused, sharing this dialog's account
        // store with it.
        ForgotPasswordCodePresenter.attach(presenter.getAccountStore(), dialog);
    }

    @Override
    public void showSignUpDialog() {
        // Same reuse-by-tag pattern as showForgotPasswordDialog, with a new sign-up presenter
        // attached each time.
        SignUpDialog dialog = (SignUpDialog) getFragmentManager().findFragmentByTag("SignUpDialog");
        if (dialog == null) {
            dialog = SignUpDialog.newInstance();
            dialog.show(getFragmentManager(), "SignUpDialog");
        }
        SignUpPresenterImpl.attach(presenter.getAccountStore(), dialog);
    }

    @Override
    public void closeDialog() {
        // dismiss() does not trigger onCancel, so switching or finishing from code never reports a
        // logout.
        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Reached only by cancellation, such as the back button, because outside touches are
        // disabled in onCreateView. It reports the login as abandoned.
        presenter.logout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // accountListener is a field initializer, so it is already set when onCreate runs, even
        // though it is declared further down.
        adapter = new AccountAdapter(new ArrayList<LocalAccount>(0), accountListener);
        accountPopup = new ListPopupWindow(getActivity());
        accountPopup.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Makes the window background transparent and removes the title so only the inflated
        // layout shows. Outside touches do not cancel the dialog.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        final View root = inflater.inflate(R.layout.cx_dialog_fragment_login, container);

        usernameField = root.findViewById(R.id.username);
        passwordField = root.findViewById(R.id.password);

        // With no background, the popup sits directly under the username field. The vertical
        // offset is 36 pixels, and modal mode keeps touches from reaching the dialog while the
        // popup is open.
        accountPopup.setBackgroundDrawable(null);
        accountPopup.setAnchorView(usernameField);
        accountPopup.setVerticalOffset(36);
        accountPopup.setModal(true);

        arrowView = root.findViewById(R.id.arrow);
        arrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.showAccounts();
            }
        });

        // Must run after usernameField, passwordField and arrowView are assigned, because its
        // callbacks may fill the fields and show or hide the arrow.
        presenter.loadAccounts();

        final CheckBox eye = root.findViewById(R.id.eye);
        eye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When checked, the password is shown as plain text. When unchecked, it goes back
                // to masked text input.
                if (isChecked) {
                    passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        final View loginButton = root.findViewById(R.id.login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the fields at click time. Validation of empty input happens in the
                // presenter, not here.
                final Context context = getActivity().getApplicationContext();
                final String username = usernameField.getText().toString();
                final String password = passwordField.getText().toString();
                presenter.login(context, username, password);
            }
        });

        final View forgotPasswordButton = root.findViewById(R.id.findPassword);
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onForgotPassword();
            }
        });

        final View phoneSignUpButton = root.findViewById(R.id.phoneSignUp);
        phoneSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onSignUp();
            }
        });

        root.findViewById(R.id.speedSignUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = getActivity().getApplicationContext();
                // Quick registration needs no input, only a context for building the request.
                presenter.speedRegister(context);
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, not only the first time.
        presenter.onViewReady();
    }

    /**
     * Adapter for the saved-account popup. Each row shows a username, a delete button and a
     * whole-row click that selects the account.
     */
    private static class AccountAdapter extends BaseAdapter {

        private List<LocalAccount> accounts;
        private AccountListener listener;

        public AccountAdapter(List<LocalAccount> accounts, AccountListener listener) {
            this.accounts = accounts;
            this.listener = listener;
        }

        public LocalAccount getAccount(int position) {
            return accounts.get(position);
        }

        /**
         * Replaces the list reference rather than copying it, then refreshes the popup rows.
         */
        public void setAccounts(List<LocalAccount> accounts) {
            this.accounts = accounts;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return getAccount(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids are not stable across deletions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when there is no recycled view to reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cx_spinner_dropdown_item_username, parent, false);
            }
            final LocalAccount account = getAccount(position);
            TextView username = convertView.findViewById(R.id.username);
            username.setText(account.getUsername());

            View deleteButton = convertView.findViewById(R.id.delete);
            // Listeners are set again on every bind so that a recycled row acts on the account now
            // at its position, not the one it showed before.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.deleteAccount(account);
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAccountSelected(account);
                }
            });
            return convertView;
        }
    }

    /**
     * Bridges adapter row events to the presenter. It is read in onCreate, when the adapter is
     * built.
     */
    AccountListener accountListener = new AccountListener() {
        @Override
        public void onAccountSelected(LocalAccount account) {
            presenter.onAccountSelected(account);
        }

        @Override
        public void deleteAccount(LocalAccount account) {
            presenter.deleteAccount(account);
        }
    };

    public interface AccountListener {
        void onAccountSelected(LocalAccount account);

        void deleteAccount(LocalAccount account);
    }
}
