/*
 * Builds readable tariff texts by joining the tariff's values with localized labels from the given
 * context and with currency and unit names from the shared SettingsManager.
 * getFullTariffDescription stacks the minimum-cost, price and waiting parts as three labelled
 * lines, and the countryside price is available only on its own. Settings are read on every call,
 * so a change of unit or currency shows on the next description.
 */
package quanetro.app.com.quanetro.Utilities.ConvertersAndDescriptors;

import DataBase.Models.TariffModel;

import android.content.Context;

import quanetro.app.com.quanetro.R;
import quanetro.app.com.quanetro.Utilities.Managers.SettingsManager;

public class BaseTariffDescriptor implements ITariffDescriptor {

    private final Context mContext;
    private final TariffModel mTariff;

    public BaseTariffDescriptor(Context context, TariffModel tariff) {
        mContext = context;
        mTariff = tariff;
    }
    @Override
    public String getFullTariffDescription() {
        // Three lines of label, space and text joined by newlines, with no newline after the
        // waiting line.
        return new StringBuffer()
                .append(mContext.getString(R.string.min_cost)).append(" ").append(getMinCostDescription()).append("\n")
                .append(mContext.getString(R.string.price)).append(" ").append(getPriceDescription()).append("\n")
                .append(mContext.getString(R.string.waiting)).append(" ").append(getWaitingDescription())
                .toString();
    }

    @Override
    public String getMinCostDescription() {
        // Integer.MAX_VALUE marks an unlimited included distance or time
        StringBuilder minCost = new StringBuilder();
        // The result reads as cost and currency with no space between them, then "(distance unit
        // and|or minutes min)". The connector follows the tariff's condition flag: true gives the
        // "and" label.
        minCost.append(mTariff.getMinimumCost()).append(SettingsManager.getInstance().getCurrencyName()).append(" ");
        minCost.append("(");
                if (mTariff.getMinimumCostIncludeDist() == (float) Integer.MAX_VALUE)
                    minCost.append(mContext.getString(R.string.infinity));
                else
                    minCost.append(mTariff.getMinimumCostIncludeDist());
                minCost.append(SettingsManager.getInstance().getUnitOfDistanceName()).append(" ");
                minCost.append(mContext.getString( mTariff.isMinimumCostCondition() ? R.string.and : R.string.or)).append(" ");
                if (mTariff.getMinimumCostIncludeMinutes() == (float) Integer.MAX_VALUE)
                    minCost.append(mContext.getString(R.string.infinity));
                else
                    minCost.append(mTariff.getMinimumCostIncludeMinutes());
                minCost.append(mContext.getString(R.string.min)).append(")");
        return minCost.toString();
    }

    @Override
    public String getPriceDescription() {
        SettingsManager settings = SettingsManager.getInstance();
        // The time rate comes first and the distance rate second, each as value, currency, slash
        // and unit. SettingsManager returns the minutes label for the time unit whatever tariff is
        // passed.
        return mTariff.getPricePerMinute() + settings.getCurrencyName() + "/" + settings.getUnitOfTimeName(mTariff) + " " +
                mTariff.getPricePerKilometer() + settings.getCurrencyName() + "/" + settings.getUnitOfDistanceName();

    }

    @Override
    public String getCountrysidePriceDescription() {
        SettingsManager settings = SettingsManager.getInstance();
        // Same layout as getPriceDescription, but with the countryside per-minute and
        // per-kilometre rates.
        return mTariff.getPricePerCountryMinute() + settings.getCurrencyName() + "/" + settings.getUnitOfTimeName(mTariff) + " "
                + mTariff.getPricePerCountryKilometer() + settings.getCurrencyName() + "/" + settings.getUnitOfDistanceName();
    }

    @Override
    public String getWaitingDescription() {
        SettingsManager settings = SettingsManager.getInstance();
        // Uses the time unit name that takes no tariff, then shows the free waiting minutes in
        // parentheses with no space before them.
        return mTariff.getPricePerWaitingMinute() + settings.getCurrencyName() + "/" + settings.getUnitOfTimeName() +
                "(" + mContext.getString(R.string.free) + " " + mTariff.getFreeWaitingTimeInMinutes() +
                mContext.getString(R.string.min) + ")";

    }
}
