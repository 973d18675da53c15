/*
 * Loads every tariff from the database and can select one by id as the tariff in use. The getters
 * read that chosen tariff, while getSimpleTariffModelsCollection turns the full list into small
 * id, name and icon entries.
 */
package quanetro.app.com.quanetro.Utilities.Managers.Trip;

import DataBase.DatabaseHelperFactory;
import DataBase.Models.TariffModel;

import java.sql.SQLException;
import java.util.List;

import quanetro.app.com.quanetro.Utilities.Exceptions.NoTariffException;
import quanetro.app.com.quanetro.Utilities.Types.TripSimpleTariffModel;

public class TariffsHelperManager {
	
	private List<TariffModel> mTariffItems;
	private TariffModel mUsingTariff;
	
	public TariffsHelperManager() throws SQLException{
		this.mTariffItems = DatabaseHelperFactory.getHelper()
				.getTariffModelDAO().getAllTariffs();
	}
	
	public TariffsHelperManager(int usingTariffId) throws SQLException, NoTariffException{
		this();
		// The loop has no break, so if several tariffs share the id, the last one in list order is
		// kept; if none matches, NoTariffException is thrown.
		for (TariffModel tariffModel : mTariffItems) {
			if (tariffModel.getId() == usingTariffId){
				this.mUsingTariff = tariffModel;
			}
		}
		if (this.mUsingTariff == null){
			throw new NoTariffException();
		}
	}
	
	/**
	 * Needs a tariff chosen by the id constructor; after the no-argument constructor mUsingTariff
	 * stays null.
	 */
	public int getUsingTariffId(){
		return this.mUsingTariff.getId();
	}
	
	public String getUsingTariffName(){
		return this.mUsingTariff.getName();
	}
	
	public TariffModel getUsingTariffItem(){
		return this.mUsingTariff;
	}
	
	
	
	/**
	 * @return Tariffs collection
	 */
	public TripSimpleTariffModel[] getSimpleTariffModelsCollection(){
		TripSimpleTariffModel[] simpleTariffModels = new TripSimpleTariffModel[mTariffItems.size()];
		int i = 0;
		for (TariffModel tariffModel : mTariffItems) {
			simpleTariffModels[i] = new TripSimpleTariffModel(tariffModel.getId(), tariffModel.getName(),tariffModel.getIconName());
			i++;
		}
		return simpleTariffModels;
	}
	
}
