/*
 * Callback that reports a password check result or a newly set password.
 */
package quanetro.app.com.quanetro.Dialogs.Interface;

public interface ISettingsPasswordDialog {
    void passwordValidated(boolean bSuccess);
    void newPasswordSet(String sNewPassword);
}
