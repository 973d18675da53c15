package quanetro.app.com.quanetro.Dialogs.Interface;

/**
 * The new price arrives as unparsed text alongside the old price and id.
 */
public interface IOnDiscountDialogListener {
    void onApplyNewPriceClick(String sNewPrice, float fTempPriceHolderOld, int iTempIdHolder);
}
