package quanetro.app.com.quanetro.Dialogs.Interface;

/**
 * Callback for a service dialog; each action passes the same integer Id it was given.
 */
public interface IOnAddingServiceDialogListener {
    void onAddServiceClick(int Id);
    void onClearServiceClick(int Id);
    void onRemoveServiceClick(int Id);
}
