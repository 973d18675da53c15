/*
 * Asks for a password in one of two modes, chosen by the SETTING flag in the arguments: setting a
 * new password or checking a typed one against a stored value. newSettingInstance sets the flag to
 * true, and newAskingInstance sets it to false and stores the expected password. onCreateDialog
 * picks the title from the flag and shows a masked text field. The OK button runs onClick, which
 * either passes the typed text to newPasswordSet or tells passwordValidated whether it matches,
 * then dismisses.
 */
package quanetro.app.com.quanetro.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import quanetro.app.com.quanetro.Dialogs.Interface.ISettingsPasswordDialog;
import quanetro.app.com.quanetro.R;

/**
 * Dialog for a password inside the settings.
 *
 * @see ISettingsPasswordDialog
 */
public class SettingsPasswordDialog extends DialogFragment implements DialogInterface.OnClickListener {
    /*
    KEYS
     */

    private static final String SETTING  = "setting";
    private static final String PASSWORD = "password";

    /*
    FINAL
     */

    public static final String SETTINGS_PASSWORD_DIALOG_TAG = "SettingsPasswordDialog";

    /*
    GUI
     */

    private EditText etPassword;

    /*
    LOCALS
     */

    private ISettingsPasswordDialog mListener;

    /*
    PUBLIC METHODS
     */

    public static SettingsPasswordDialog newAskingInstance(String password) {
        SettingsPasswordDialog dialog = new SettingsPasswordDialog();
        Bundle bundle = new Bundle();
        // false selects the checking branch in onClick, which compares against the PASSWORD stored
        // next.
        bundle.putBoolean(SETTING, false);
        bundle.putString(PASSWORD, password);
        dialog.setArguments(bundle);

        return dialog;
    }

    public static SettingsPasswordDialog newSettingInstance() {
        SettingsPasswordDialog dialog = new SettingsPasswordDialog();
        Bundle bundle = new Bundle();
        // No PASSWORD is stored here; getPassword is only read on the checking branch.
        bundle.putBoolean(SETTING, true);
        dialog.setArguments(bundle);

        return dialog;
    }

    /*
    LIFECYCLE METHODS
     */

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Not cancelable, so pressing OK is the only way to close the dialog.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(isSettingNewPassword() ? R.string.dialog_enter_new_password : R.string.dialog_enter_password);

        LayoutInflater factory = LayoutInflater.from(getActivity());
        View rootView = factory.inflate(R.layout.dialog_edittext, null);
        etPassword = (EditText) rootView.findViewById(R.id.edit_text);
        etPassword.setHint(R.string.dialog_password_field);
        // The text class combined with the password variation masks characters as they are typed.
        etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        builder.setView(rootView);

        // The fragment itself handles the click, and it sets only a positive button.
        builder.setPositiveButton(R.string.ok, this);

        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement ISettingsPasswordDialog.
        mListener = (ISettingsPasswordDialog) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (isSettingNewPassword()) {
            mListener.newPasswordSet(etPassword.getText().toString());
        } else {
            // String.equals makes the match exact and case-sensitive: a stored "abc" with a typed
            // "ABC" reports false.
            mListener.passwordValidated(getPassword().equals(etPassword.getText().toString()));
        }
        dismiss();
    }

    /*
    PRIVATE METHODS
     */

    private String getPassword() {
        return getArguments().getString(PASSWORD);
    }

    private boolean isSettingNewPassword() {
        // When the flag is absent it defaults to false, which selects the checking mode.
        return getArguments().getBoolean(SETTING, false);
    }
}
