package quanetro.app.com.quanetro.Dialogs.Interface;

/**
 * Reports the chosen icon as the selected choice index.
 */
public interface IPrefIconsDialogListener {
    public void newIconSelected(int iSelectedChoice);
}
