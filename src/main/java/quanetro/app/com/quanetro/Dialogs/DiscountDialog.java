/*
 * Lets the user change a price, either as a percentage off a base cost or as a typed amount,
 * depending on PriceChangingType. newInstance stores the type by enum name along with the base and
 * current costs, and optionally an id and list position; getType turns the name back into the
 * enum. On OK, the entered text becomes a new whole-number cost that is sent, with the id and
 * position, to the host's onApplyNewPriceClick. Any unusable input falls back to the current cost.
 * The typed text is saved in onSaveInstanceState and put back in onCreateDialog, so it survives
 * recreation.
 */
package quanetro.app.com.quanetro.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import quanetro.app.com.quanetro.Dialogs.Interface.IOnDiscountDialogListener;
import quanetro.app.com.quanetro.R;
import quanetro.app.com.quanetro.Utilities.Managers.SettingsManager;

public class DiscountDialog extends DialogFragment {

    public static final String DISCOUNT_DIALOG_TAG = "DiscountDialogTag";

    private static final String ID = "id";
    private static final String TYPE = "type";
    private static final String BASE_COST = "BaseCost";
    private static final String CURRENT_COST = "CurrentCost";
    private static final String POSITION = "position";
    private static final String ENTERED_VALUE = "entered_value";

    private IOnDiscountDialogListener listener;
    private EditText newPrice;

    public static DiscountDialog newInstance(String id, PriceChangingType type, float baseCost, float currentCost, int pos) {
        DiscountDialog fragment = new DiscountDialog();
        Bundle args = new Bundle();
        args.putString(ID, id);
        args.putString(TYPE, type.name());
        args.putFloat(BASE_COST, baseCost);
        args.putFloat(CURRENT_COST, currentCost);
        args.putInt(POSITION, pos);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Variant without id and position. The listener then receives a null id and position 0,
     * because the bundle has no such keys.
     */
    public static DiscountDialog newInstance(PriceChangingType type, float baseCost, float currentCost) {
        DiscountDialog fragment = new DiscountDialog();
        Bundle args = new Bundle();
        args.putString(TYPE, type.name());
        args.putFloat(BASE_COST, baseCost);
        args.putFloat(CURRENT_COST, currentCost);
        fragment.setArguments(args);
        return fragment;
    }

    public DiscountDialog() {
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The title shows the base cost truncated to whole units by the int cast (199.9 shows as
        // 199), the currency name from SettingsManager, and a prompt that depends on the type.
        String descr = (getType() == PriceChangingType.DISCOUNT) ? getString(R.string.dialog_get_discount) : getString(R.string.dialog_enter_your_price);
        builder.setTitle(getString(R.string.dialog_base_cost) + " " + (int) getBaseCost() + SettingsManager.getInstance().getCurrencyName() + " " + descr);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.dialog_edittext, null);
        newPrice = (EditText) v.findViewById(R.id.edit_text);
        newPrice.setInputType(InputType.TYPE_CLASS_NUMBER);
        // On first creation the field is prefilled. For DISCOUNT it shows the percent already
        // taken off: base 200 and current 150 give 150*100/200 = 75, then 100-75 = 25, and the
        // result is clamped at 0 if the current cost exceeds the base. For TIP it shows the
        // current cost rounded to a whole number. After recreation, the saved text is shown
        // instead.
        newPrice.setText((savedInstanceState == null) ? String.valueOf((getType() == PriceChangingType.DISCOUNT) ? Math.max(0, 100 - (int) (getCurrentCost() * 100 / getBaseCost())) : Math.round(getCurrentCost())) : savedInstanceState.getString(ENTERED_VALUE));
        // Places the cursor after the prefilled text.
        newPrice.setSelection(newPrice.getText().length());
        builder.setView(v);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Starts from the current cost, so an empty, non-numeric or out-of-range entry
                // leaves the price unchanged.
                float newCost = getCurrentCost();
                try {
                    if (getType() == PriceChangingType.DISCOUNT) {
                        int discount = Integer.valueOf(newPrice.getText().toString());
                        // Only 0 to 100 percent is applied. An entry of 25 on base 200 gives
                        // 200*(1-0.25) = 150, while 120 keeps the current cost.
                        if (discount >= 0 && discount <= 100) {
                            newCost = Math.round(Math.abs(getBaseCost() * (1 - discount * 0.01f)));
                        }
                    } else {
                        // For TIP, the typed amount becomes the new price, made non-negative and
                        // rounded to a whole number; "180" gives 180.
                        newCost = Math.round(Math.abs(Float.valueOf(newPrice.getText().toString())));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onApplyNewPriceClick(getTripId(), newCost, getPosition());
                DiscountDialog.this.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                DiscountDialog.this.dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the raw typed text under ENTERED_VALUE. onCreateDialog prefers it over the
        // computed default whenever a saved state exists.
        outState.putString(ENTERED_VALUE, newPrice.getText().toString());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast is not wrapped here, so a host that lacks IOnDiscountDialogListener fails with
        // a plain ClassCastException.
        listener = (IOnDiscountDialogListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private String getTripId() {
        return getArguments().getString(ID);
    }

    private int getPosition() {
        return getArguments().getInt(POSITION);
    }

    private PriceChangingType getType() {
        // The type travels as its name, and valueOf throws for a name that matches no constant.
        return PriceChangingType.valueOf(getArguments().getString(TYPE));
    }

    private float getBaseCost() {
        return getArguments().getFloat(BASE_COST);
    }

    private float getCurrentCost() {
        return getArguments().getFloat(CURRENT_COST);
    }

    public enum PriceChangingType {DISCOUNT, TIP}
}
