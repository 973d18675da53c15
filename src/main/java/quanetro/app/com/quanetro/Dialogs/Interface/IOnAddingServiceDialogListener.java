package quanetro.app.com.quanetro.Dialogs.Interface;

/**
 * Callback for a service dialog; each action passes the same list position it was given.
 */
public interface IOnAddingServiceDialogListener {
    void onAddServiceClick(int position);
    void onClearServiceClick(int position);
    void onRemoveServiceClick(int position);
}
