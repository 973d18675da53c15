package quanetro.app.com.quanetro.Dialogs.Interface;

/**
 * The new price arrives with the trip id and the list position.
 */
public interface IOnDiscountDialogListener {
    void onApplyNewPriceClick(String id, float newPrice, int position);
}
