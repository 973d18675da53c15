/*
 * Turns a finished trip report into display values for the trip result: the full price, the tip or
 * discount against the base cost, time and distance split into city and countryside parts priced
 * by the trip tariff, the hurry-up charge, and the scored extra services. Construction checks for
 * a null report and then fixes the tariff, services, seconds converter, tariff descriptor and unit
 * names. These are looked up from the report's tariff id and additional data, or injected through
 * the second constructor. All fields are final, so no getter changes the calculator's own state.
 */
package Core.Utilities.PriceCalculation;

import DataBase.Models.TariffModel;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import java.sql.SQLException;

import quanetro.app.com.quanetro.R;
import quanetro.app.com.quanetro.Utilities.ConvertersAndDescriptors.BaseTariffDescriptor;
import quanetro.app.com.quanetro.Utilities.ConvertersAndDescriptors.ISecondsConverter;
import quanetro.app.com.quanetro.Utilities.ConvertersAndDescriptors.ITariffDescriptor;
import quanetro.app.com.quanetro.Utilities.ConvertersAndDescriptors.SecondsToLongStringConverter;
import quanetro.app.com.quanetro.Utilities.Exceptions.NoTariffException;
import quanetro.app.com.quanetro.Utilities.Exceptions.NoTripInfoMessage;
import quanetro.app.com.quanetro.Utilities.Managers.Interfaces.IAdditionalServices;
import quanetro.app.com.quanetro.Utilities.Managers.Interfaces.IUnitsOfMeasurePreferencesDescription;
import quanetro.app.com.quanetro.Utilities.Managers.SettingsManager;
import quanetro.app.com.quanetro.Utilities.Managers.Trip.AdditionalServicesHelperManager;
import quanetro.app.com.quanetro.Utilities.Managers.Trip.TariffsHelperManager;
import quanetro.app.com.quanetro.Utilities.MathUtils;
import quanetro.app.com.quanetro.Utilities.TripInfoMessage;

public class TripResultCostCalculator {

	private final Context mContext;
	private final TripInfoMessage mReport;
	private final TariffModel mTripTariff;
	private final IAdditionalServices mServices;
	private final ISecondsConverter mSecondsConverter;
	private final ITariffDescriptor mTariffDescriptor;
	private final IUnitsOfMeasurePreferencesDescription mUnitsOfMeasure;

	/**
	 * Two amounts, each followed by the currency, for example "(20.00$ + 15.00$)". String.format
	 * uses the default locale, so the decimal separator may be a comma.
	 */
	private final String mPriceFormatString = "(%.2f%s + %.2f%s)";

	/**
	 * checkReport runs first, so a null report fails with NoTripInfoMessage before
	 * report.getTariffId() is dereferenced.
	 */
	public TripResultCostCalculator(Context context, TripInfoMessage report) throws NoTripInfoMessage, SQLException, NoTariffException {
		checkReport(report);

		mContext = context;
		mReport = report;
		mTripTariff = new TariffsHelperManager(report.getTariffId()).getUsingTariffItem();
		mServices = new AdditionalServicesHelperManager(report.getAdditional());
		mSecondsConverter = new SecondsToLongStringConverter();
		mTariffDescriptor = new BaseTariffDescriptor(context, mTripTariff);
		mUnitsOfMeasure = SettingsManager.getInstance();
	}

	/**
	 * Takes every collaborator as given, with no tariff or services lookup; only the null-report
	 * check still applies.
	 */
	public TripResultCostCalculator(Context context,
									TripInfoMessage report,
									TariffModel tripTariff,
									IAdditionalServices services,
									ISecondsConverter secondsConverter,
									ITariffDescriptor tariffDescriptor,
									IUnitsOfMeasurePreferencesDescription unitsOfMeasure) throws NoTripInfoMessage, SQLException, NoTariffException {
		checkReport(report);

		mContext = context;
		mReport = report;
		mTripTariff = tripTariff;
		mServices = services;
		mSecondsConverter = secondsConverter;
		mTariffDescriptor = tariffDescriptor;
		mUnitsOfMeasure = unitsOfMeasure;
	}

	private void checkReport(TripInfoMessage report) throws NoTripInfoMessage {
		if (report == null)
			throw new NoTripInfoMessage();
	}

	public float getTotalCost() {
		return mReport.getFullCost();
	}

	public Spannable getPriceValue() {
		float fullCost = mReport.getFullCost();

		// A whole cost such as 150.0 prints as "150". A cost of 150.5 prints as "150.50", and its
		// last three characters (separator and two decimals) are shrunk to 60% size.
		if (fullCost == (int) fullCost) {
			return new SpannableString(String.format("%d", (int) fullCost));
		} else {
			String priceVal = String.format("%.2f", fullCost);

			Spannable str = new SpannableString(priceVal);
			str.setSpan(new RelativeSizeSpan(0.6f), priceVal.length() - 3, priceVal.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return str;
		}
	}

	public String getCurrency() {
		return mUnitsOfMeasure.getCurrencyName();
	}

	public String getDiscountValue() {
		float cost = mReport.getCost();
		float fullCost = mReport.getFullCost();

		String discount = null;
		// Full cost above base cost is shown as a rounded tip. For example, cost 100 and full cost
		// 112.6 give a tip of 13.
		if (cost < fullCost) {
			int tip = Math.round(fullCost - cost);
			discount = mContext.getString(R.string.result_tip) + tip + mUnitsOfMeasure.getCurrencyName();

		} else if (cost > fullCost) {
			int percent = Math.round(fullCost * 100 / cost);
			discount = mContext.getString(R.string.result_discount) + (100 - percent) + "%";
		}
		return discount;
	}

	/**
	 * Uses the same exact float comparison as getDiscountValue, so it is false exactly when
	 * getDiscountValue returns null.
	 */
	public boolean getDiscountVisibility() {
		return mReport.getCost() != mReport.getFullCost();
	}

	public String getMinStartCostValue() {
		return mTariffDescriptor.getMinCostDescription();
	}

	public String getTotalTimeValue() {
		return mSecondsConverter.convertToString(mReport.getTotalSecTime());
	}

	/**
	 * Paid seconds are split into city and countryside parts, each priced per minute. For example,
	 * 900 s paid with 300 s countryside, at 2 and 3 per minute, gives 600/60 × 2 = 20 and 300/60 ×
	 * 3 = 15.
	 */
	public String getPaidTimeValue() {
		return mSecondsConverter.convertToString(mReport.getPaidSecTime()) +
				String.format(mPriceFormatString,
						(mReport.getPaidSecTime() - mReport.getSecCountrysideTime()) / 60f * mTripTariff.getPricePerMinute(), mUnitsOfMeasure.getCurrencyName(),
						(mReport.getSecCountrysideTime() / 60f) * mTripTariff.getPricePerCountryMinute(), mUnitsOfMeasure.getCurrencyName());
	}

	public String getTotalDistanceValue() {
		return String.format("%.2f", mReport.getTotalDistance()) + mUnitsOfMeasure.getUnitOfDistanceName();
	}

	/**
	 * The paid distance is concatenated as a raw float, with no fixed decimals. For example, 12
	 * paid with 4 countryside, at 10 and 15 per unit, gives 80 and 60.
	 */
	public String getPaidDistanceValue() {
		return mReport.getPaidDistance() + mUnitsOfMeasure.getUnitOfDistanceName() + String.format(mPriceFormatString,
				(mReport.getPaidDistance() - mReport.getCountrysideDistance()) * mTripTariff.getPricePerKilometer(), mUnitsOfMeasure.getCurrencyName(),
				mReport.getCountrysideDistance() * mTripTariff.getPricePerCountryKilometer(), mUnitsOfMeasure.getCurrencyName());
	}

	public String getWaitingValue() {
		return mSecondsConverter.convertToString(mReport.getWaitingSecTime());
	}

	public String getPauseValue() {
		return mSecondsConverter.convertToString(mReport.getPauseTime());
	}

	public String getCostPerMinuteAndKmValue() {
		return mTariffDescriptor.getPriceDescription();
	}

	public String getCountrysideCostPerMinuteAndKmValue() {
		return mTariffDescriptor.getCountrysidePriceDescription();
	}

	public String getWaitingCostValue() {
		return mTariffDescriptor.getWaitingDescription();
	}

	/**
	 * Hurry-up distance is charged at the countryside kilometre rate and hurry-up minutes at the
	 * city minute rate. The sum is rounded by MathUtils. The bracket reuses the price format to
	 * show the distance with its unit and the minutes with the tariff's time unit.
	 */
	public String getHurryUpValue() {
		return MathUtils.roundTwoDecimals(mReport.getHurryDistance() * mTripTariff.getPricePerCountryKilometer()
				+ mReport.getHurryMinTime() * mTripTariff.getPricePerMinute()) + mUnitsOfMeasure.getCurrencyName() + " "
				+ String.format(mPriceFormatString, mReport.getHurryDistance(), mUnitsOfMeasure.getUnitOfDistanceName(), mReport.getHurryMinTime(), mUnitsOfMeasure.getUnitOfTimeName(mTripTariff));
	}

	public String getAdditionalServicesValue() {
		StringBuilder addStringBuilder = new StringBuilder();
		// Only services flagged as scored are listed, one "name (cost)" per line. If services
		// exist but none is scored, the result is an empty string rather than the no-additions
		// text.
		if (!mServices.isEmpty()) {
			for (int i = 0; i < mServices.getCount(); i++) {
				if (mServices.getScoredByIndex(i)) {
					addStringBuilder.append(mServices.getNameByIndex(i));
					addStringBuilder.append(" (");
					addStringBuilder.append(mServices.getCostByIndex(i));
					addStringBuilder.append(")\n");
				}
			}
		} else
			addStringBuilder.append(mContext.getString(R.string.result_no_additions));

		return addStringBuilder.toString();
	}
}
