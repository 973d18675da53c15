package quanetro.app.com.quanetro.Dialogs.Interface;

/**
 * Reports the chosen icon by its drawable resource id.
 */
public interface IPrefIconsDialogListener {
    public void newIconSelected(int iconId);
}
