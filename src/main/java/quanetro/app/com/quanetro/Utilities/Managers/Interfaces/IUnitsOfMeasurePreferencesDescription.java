/*
 * Contract supplying display names for currency, distance unit and time unit, where the time unit
 * can depend on a given tariff.
 */
package quanetro.app.com.quanetro.Utilities.Managers.Interfaces;

import DataBase.Models.TariffModel;

public interface IUnitsOfMeasurePreferencesDescription {
	public String getCurrencyName();
	public String getUnitOfDistanceName();
	public String getUnitOfTimeName(TariffModel usedTariffModel);
	public String getUnitOfTimeName();
}
