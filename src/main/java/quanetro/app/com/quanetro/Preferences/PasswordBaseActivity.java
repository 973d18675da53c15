/*
 * Asks for a stored password before letting a subclass open its settings. tryOpenSettings reads
 * the saved password from the default shared preferences. With none saved it calls showSettings at
 * once; otherwise it shows the asking dialog, and that dialog's answer comes back through
 * passwordValidated. newPasswordSet writes a new password under the same key. sp is only assigned
 * in onCreate, so tryOpenSettings must not run before super.onCreate has completed.
 */
package quanetro.app.com.quanetro.Preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import quanetro.app.com.quanetro.BaseAppCompatActivity;
import quanetro.app.com.quanetro.Dialogs.Interface.ISettingsPasswordDialog;
import quanetro.app.com.quanetro.Dialogs.SettingsPasswordDialog;
import quanetro.app.com.quanetro.R;

public abstract class PasswordBaseActivity extends BaseAppCompatActivity implements ISettingsPasswordDialog {

    protected SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
    }

    protected void tryOpenSettings() {

        // The "" default makes a missing key behave the same as an empty password, so nothing is
        // asked.
        String password = sp.getString(getString(R.string.key_set_password), "");

        if (TextUtils.isEmpty(password)) {
            showSettings();
        } else {
            askPassword(password);
        }
    }

    @Override
    public void passwordValidated(boolean valid) {
        if (valid) {
            showSettings();
        } else {
            // A wrong password closes the whole activity rather than letting the user retry.
            Toast.makeText(PasswordBaseActivity.this, R.string.dialog_incorrect_password, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void newPasswordSet(String password) {
        sp.edit().putString(getString(R.string.key_set_password), password).apply();
    }

    private void askPassword(String password) {
        SettingsPasswordDialog dialog = SettingsPasswordDialog.newAskingInstance(password);
        dialog.show(getSupportFragmentManager(), "SettingsPasswordDialog");
    }

    /**
     * Subclasses decide what opening the settings means once the gate is passed.
     */
    protected abstract void showSettings();

}
