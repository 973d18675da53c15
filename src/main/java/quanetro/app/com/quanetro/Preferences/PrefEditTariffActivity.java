/*
 * Edits a tariff, creates a new one, or copies one, and writes the result through the tariff DAO.
 * The nested ViewHolder owns the model. BindItem copies the model into the form, and saveItemState
 * parses the form back into that same model; save and copy both call it first. A limit of no bound
 * is stored as (float) Integer.MAX_VALUE. It is shown as the infinity label and parsed back by
 * tryFloatParse or tryIntParse. onCreate chooses the model from saved state first, then from the
 * intent extra, then from built-in defaults. onSaveInstanceState stores the holder's model object.
 */
package quanetro.app.com.quanetro.Preferences;

import DataBase.DatabaseHelperFactory;
import DataBase.Models.TariffModel;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.InputFilter;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import quanetro.app.com.quanetro.BaseAppCompatActivity;
import quanetro.app.com.quanetro.Dialogs.Interface.IPrefIconsDialogListener;
import quanetro.app.com.quanetro.Dialogs.PrefTariffIconsDialog;
import quanetro.app.com.quanetro.Interfaces.IEditTariffViewHolderCallback;
import quanetro.app.com.quanetro.R;
import quanetro.app.com.quanetro.TaxApplication;
import quanetro.app.com.quanetro.Utilities.DecimalDigitsInputFilter;
import quanetro.app.com.quanetro.Utilities.Managers.SettingsManager;

public class PrefEditTariffActivity extends BaseAppCompatActivity implements IPrefIconsDialogListener, IEditTariffViewHolderCallback {

    /**
     * Holds the model being edited; every read and write of tariff values goes through it.
     */
    private ViewHolder mViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pref_edit_tariff);

        // The activity serves as the holder's callback, supplying strings, resources and the icon
        // dialog.
        mViews = new ViewHolder(this, getWindow().getDecorView().findViewById(android.R.id.content));

        TariffModel tariff;
        // Saved state takes priority, so a recreated activity keeps the model it was editing
        // instead of reloading the intent extra.
        if (savedInstanceState == null) {
            tariff = getIntent().getParcelableExtra(TariffModel.class.getCanonicalName());
            if (tariff == null) {
                // A new tariff gets the localized new-tariff name, the basic icon, and numeric
                // defaults passed in the order of the constructor's parameters.
                tariff = new TariffModel(getString(R.string.new_tariff),
                        getResources().getResourceName(R.drawable.tariff_basic_icon),
                        100, 5, 5, true,
                        10, 10, true,
                        5, 2, 0,
                        100, 5, 5);
            }
        } else {
            tariff = savedInstanceState.getParcelable(TariffModel.class.getCanonicalName());
        }

        mViews.BindItem(tariff);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the model as it stands; text typed into the fields reaches it only after
        // saveItemState has run.
        outState.putParcelable(TariffModel.class.getCanonicalName(), mViews.getItem());
    }

    public void onDelClick(View view) {
        try {
            // If deletion throws, the error is logged and the editor stays open with no result
            // set.
            DatabaseHelperFactory.getHelper().getTariffModelDAO().deleteTariff(mViews.getItem());
            setResult(RESULT_OK);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCancelClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void onCopyClick(View view) {

        Intent intent = new Intent(getApplicationContext(), PrefEditTariffActivity.class);

        // Copies the on-screen values into the model first, so the copy carries the current edits
        // rather than the values last bound.
        mViews.saveItemState();

        // The copy constructor makes a separate model, and only the copy is renamed to the
        // new-tariff name.
        TariffModel model = new TariffModel(mViews.getItem());
        model.setName(getString(R.string.new_tariff));

        intent.putExtra(TariffModel.class.getCanonicalName(), model);
        // The copy opens as a new editor. This activity finishes right away, so the copy's result
        // is forwarded to this editor's caller.
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));

        finish();
    }

    /**
     * Turns the infinity sign into Integer.MAX_VALUE and any unparsable text into 0: "12" gives
     * 12, "12.5" or "" gives 0. The argument must be non-null, since only NumberFormatException is
     * caught.
     */
    public static Integer tryIntParse(String str) {
        try {
            if (str.equals("\u221e")) {
                return Integer.MAX_VALUE;
            } else {
                return Integer.parseInt(str);
            }
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Unparsable or empty text becomes 0f. The infinity sign becomes (float) Integer.MAX_VALUE,
     * the value BindItem shows as the infinity label.
     */
    public static Float tryFloatParse(String str) {
        try {
            if (str.equals("\u221e")) {
                return (float) Integer.MAX_VALUE;
            }
            return Float.parseFloat(str);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }


    public void onSaveClick(View view) {
        // saveTariff logs and swallows its own errors, so this path always finishes with
        // RESULT_OK.
        setResult(RESULT_OK);
        mViews.saveTariff();
        finish();
    }

    @Override
    public void newIconSelected(int iconId) {
        mViews.newIconSelected(iconId);
    }

    /**
     * Public and taking a View, the form used for click handlers declared in a layout; the work is
     * passed to the holder.
     */
    public void onSetMinCostTimeToInfinityClick(View view) {
        mViews.onSetMinCostTimeToInfinityClick();
    }

    public void onSetMinCostDistToInfinityClick(View view) {
        mViews.onSetMinCostDistToInfinityClick();
    }

    @Override
    public void ShowPrefTariffIconsDialog() {
        PrefTariffIconsDialog.newInstance().show(getSupportFragmentManager(), "PrefTariffIconsDialog");
    }

    /**
     * Being static, the holder keeps no hidden reference to the activity and reaches strings and
     * resources only through mCallback.
     */
    private static class ViewHolder {

        TariffModel mItem;
        IEditTariffViewHolderCallback mCallback;
        ImageView tariffIcon;
        TextView etTariffName;
        EditText edtMinCost;
        EditText edtMinCostInclDist;
        EditText edtMinCostInclTime;
        SwitchCompat tbMinCostCondition;
        TextView rKm;
        TextView rMin;
        EditText edtPricePerKm;
        EditText edtPricePerMinute;
        SwitchCompat tbPriceCondition;
        TextView waitRMin;
        EditText edtPricePerWaitingMinute;
        EditText edtFreeWaitingTime;
        TextView minSpeed;
        TextView maxSpeed;
        EditText edtMinimalPaidSpeed;
        EditText edtSpeedLimitWithoutIncreasedPrices;
        EditText edtPricePerCountryKm;
        EditText edtPricePerCountryMinute;
        EditText edtBoardCost;

        public ViewHolder(IEditTariffViewHolderCallback callback, View v) {
            mCallback = callback;

            // The copy button is made visible in this editor.
            v.findViewById(R.id.copyBt).setVisibility(View.VISIBLE);
            tariffIcon = (ImageView) v.findViewById(R.id.imgIcon);
            etTariffName = (TextView) v.findViewById(R.id.edtTariffName);
            edtMinCost = (EditText) v.findViewById(R.id.edtMinCost);
            edtMinCostInclDist = (EditText) v.findViewById(R.id.etMinCostInclDist);
            edtMinCostInclTime = (EditText) v.findViewById(R.id.etMinCostInclTime);
            tbMinCostCondition = (SwitchCompat) v.findViewById(R.id.tbMinCostCondition);
            rKm = (TextView) v.findViewById(R.id.rkm);
            rMin = (TextView) v.findViewById(R.id.rMin);
            edtPricePerKm = (EditText) v.findViewById(R.id.etPriceRerKm);
            edtPricePerMinute = (EditText) v.findViewById(R.id.etPricePerMinute);
            tbPriceCondition = (SwitchCompat) v.findViewById(R.id.tbPriceCondition);

            // The switch label reads "and" when checked and "or" otherwise. The listener runs only
            // when the checked state changes, so a tariff bound with the switch's starting state
            // keeps the layout's text.
            tbMinCostCondition.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    tbMinCostCondition.setText(tbMinCostCondition.isChecked() ? R.string.and : R.string.or);
                }
            });
            tbPriceCondition.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    tbPriceCondition.setText(tbPriceCondition.isChecked() ? R.string.and : R.string.or);
                }
            });
            waitRMin = (TextView) v.findViewById(R.id.waitRMin);
            edtPricePerWaitingMinute = (EditText) v.findViewById(R.id.etPricePerWaitingMinute);
            edtFreeWaitingTime = (EditText) v.findViewById(R.id.etFreeWaitingTime);
            minSpeed = (TextView) v.findViewById(R.id.minSpeed);
            maxSpeed = (TextView) v.findViewById(R.id.maxSpeed);
            edtMinimalPaidSpeed = (EditText) v.findViewById(R.id.etMinimalPaidSpeed);
            edtSpeedLimitWithoutIncreasedPrices = (EditText) v.findViewById(R.id.etSpeedLimitWithoutIncreasedPrices);
            edtPricePerCountryKm = (EditText) v.findViewById(R.id.etPriceRerCountryKm);
            edtPricePerCountryMinute = (EditText) v.findViewById(R.id.etPricePerCountryMinute);

            setFilters();
        }

        /**
         * setFilters replaces any filters from the layout, and each price field allows at most 2
         * decimal digits. The minimum-cost limits, free waiting time and speeds get no filter.
         */
        private void setFilters() {
            edtMinCost.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});
            edtPricePerKm.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});
            edtPricePerMinute.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});
            edtPricePerWaitingMinute.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});
            edtPricePerCountryKm.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});
            edtPricePerCountryMinute.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});
        }

        /**
         * The time unit here comes from the tariff itself, while the waiting label in BindItem
         * uses the global time unit.
         */
        private void setPriceInTime(TariffModel tariffModel) {
            SettingsManager sm = SettingsManager.getInstance();
            String sTimeUnitName = sm.getUnitOfTimeName(tariffModel);
            String sCurrencyName = sm.getCurrencyName();
            rMin.setText(getString(R.string.sprice) + " " + sCurrencyName + "/" + sTimeUnitName);
        }

        public void BindItem(TariffModel item) {
            mItem = item;
            SettingsManager sm = SettingsManager.getInstance();
            String sDistUnitName = sm.getUnitOfDistanceName();
            String sTimeUnitName = sm.getUnitOfTimeName();
            String sCurrencyName = sm.getCurrencyName();
            // Speed is shown as the distance unit per hour, for example "km/h" if the distance
            // unit name is "km".
            String sSpeedUnitName = sDistUnitName + "/" + getString(R.string.hour);

            rKm.setText(getString(R.string.sprice) + " " + sCurrencyName + "/" +
                    sDistUnitName);
            setPriceInTime(item);
            waitRMin.setText(getString(R.string.swaiting) + " " + sCurrencyName + "/" + sTimeUnitName);
            minSpeed.setText(getString(R.string.minimum) + " " + sSpeedUnitName);
            maxSpeed.setText(getString(R.string.maximum) + " " + sSpeedUnitName);

            // Resolves the stored full resource name to a drawable id, taking the package from the
            // application context.
            tariffIcon.setImageResource(getResources().getIdentifier(item.getIconName(), "drawable", TaxApplication.getAppContext().getPackageName()));
            // The holder cannot show dialogs itself, so the icon tap is handed to the callback.
            tariffIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.ShowPrefTariffIconsDialog();
                }
            });
            etTariffName.setText(String.valueOf(item.getName()));
            edtMinCost.setText(String.valueOf(item.getMinimumCost()));
            // Only an exact match with (float) Integer.MAX_VALUE, the value the infinity buttons
            // set, is shown as the infinity label; any other value is printed as a number.
            edtMinCostInclDist.setText(item.getMinimumCostIncludeDist() == (float) Integer.MAX_VALUE ? getString(R.string.infinity) : String.valueOf(item.getMinimumCostIncludeDist()));
            edtMinCostInclTime.setText(item.getMinimumCostIncludeMinutes() == (float) Integer.MAX_VALUE ? getString(R.string.infinity) : String.valueOf(item.getMinimumCostIncludeMinutes()));
            tbMinCostCondition.setChecked(item.isMinimumCostCondition());
            edtPricePerKm.setText(String.valueOf(item.getPricePerKilometer()));
            edtPricePerMinute.setText(String.valueOf(item.getPricePerMinute()));
            tbPriceCondition.setChecked(item.isPriceCondition());
            edtPricePerWaitingMinute.setText(String.valueOf(item.getPricePerWaitingMinute()));
            edtFreeWaitingTime.setText(String.valueOf(item.getFreeWaitingTimeInMinutes()));
            edtMinimalPaidSpeed.setText(String.valueOf(item.getMinimalPaidSpeed()));
            edtSpeedLimitWithoutIncreasedPrices.setText(String.valueOf(item.getSpeedLimitWithoutIncreasedPrices()));
            edtPricePerCountryKm.setText(String.valueOf(item.getPricePerCountryKilometer()));
            edtPricePerCountryMinute.setText(String.valueOf(item.getPricePerCountryMinute()));

        }

        public TariffModel getItem() {
            return mItem;
        }

        public void newIconSelected(int iconId) {
            // Stores the name rather than the id, in the same form BindItem resolves with
            // getIdentifier.
            mItem.setIconName(getResources().getResourceName(iconId));
            tariffIcon.setImageResource(iconId);
        }

        /**
         * Sets the model directly as well as the text; the label parses back to infinity on save.
         */
        public void onSetMinCostTimeToInfinityClick() {
            mItem.setMinimumCostIncludeMinutes((float) Integer.MAX_VALUE);
            edtMinCostInclTime.setText(getString(R.string.infinity));
        }

        public void onSetMinCostDistToInfinityClick() {
            // Works like the time variant above, but for the distance limit.
            mItem.setMinimumCostIncludeDist((float) Integer.MAX_VALUE);
            edtMinCostInclDist.setText(getString(R.string.infinity));
        }

        /**
         * Overwrites every edited field of mItem from the form. Any text that fails to parse
         * becomes 0 instead of raising an error.
         */
        public void saveItemState() {
            mItem.setName(etTariffName.getText().toString());
            mItem.setMinimumCost(tryFloatParse(edtMinCost.getText().toString()));
            mItem.setMinimumCostCondition(tbMinCostCondition.isChecked());
            // A field showing the infinity label keeps the infinity set by the button.
            mItem.setMinimumCostIncludeDist(tryFloatParse(edtMinCostInclDist.getText().toString()));
            mItem.setMinimumCostIncludeMinutes(tryFloatParse(edtMinCostInclTime.getText().toString()));
            mItem.setPricePerKilometer(tryFloatParse(edtPricePerKm.getText().toString()));
            mItem.setPricePerMinute(tryFloatParse(edtPricePerMinute.getText().toString()));
            mItem.setPriceCondition(tbPriceCondition.isChecked());
            mItem.setPricePerWaitingMinute(tryFloatParse(edtPricePerWaitingMinute.getText().toString()));
            // Free waiting time is parsed as a float, so "2.5" is kept as 2.5.
            mItem.setFreeWaitingTimeInMinutes(tryFloatParse(edtFreeWaitingTime.getText().toString()));
            // The speed fields are parsed as integers, so "12.5" saves as 0.
            mItem.setMinimalPaidSpeed(tryIntParse(edtMinimalPaidSpeed.getText().toString()));
            mItem.setSpeedLimitWithoutIncreasedPrices(tryIntParse(edtSpeedLimitWithoutIncreasedPrices.getText().toString()));
            mItem.setPricePerCountryKilometer(tryFloatParse(edtPricePerCountryKm.getText().toString()));
            mItem.setPricePerCountryMinute(tryFloatParse(edtPricePerCountryMinute.getText().toString()));
        }

        public void saveTariff() {
            try {
                saveItemState();
                // createOrUpdate covers both new tariffs and copies as well as existing ones; any
                // failure here is only logged.
                DatabaseHelperFactory.getHelper().getTariffModelDAO().createOrUpdate(mItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * These two helpers give the static holder the activity's strings and resources through
         * the callback.
         */
        public final String getString(int resId) {
            return mCallback.getString(resId);
        }

        public final Resources getResources() {
            return mCallback.getResources();
        }
    }

}
