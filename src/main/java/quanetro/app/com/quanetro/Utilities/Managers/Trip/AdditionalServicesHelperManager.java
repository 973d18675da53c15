package quanetro.app.com.quanetro.Utilities.Managers.Trip;

import DataBase.DatabaseHelperFactory;
import DataBase.Models.ServiceModel;

import java.sql.SQLException;
import java.util.List;

import quanetro.app.com.quanetro.Utilities.Managers.Interfaces.IAdditionalServices;

/**
 * Keeps one pick count per service loaded from the database. mScoredItems[i] always belongs to
 * iServicesItems.get(i).
 */
public class AdditionalServicesHelperManager implements IAdditionalServices {

	/**
	 * Массив доступных услуг
	 */
	private final List<ServiceModel> iServicesItems;
	/**
	 * Массив выбранных пользователем услуг
	 */
	private final int[] mScoredItems;

	/**
	 * Конструктор инициализирует массив доступных услуг данными из БД, и задает
	 * массив выбранных услуг
	 * 
	 * @throws SQLException
	 * @category Initialize properties
	 */
	public AdditionalServicesHelperManager() throws SQLException {
		this.iServicesItems = DatabaseHelperFactory.getHelper()
				.getServiceModelDAO().getAllServices();
		// Counts start at zero and the array length stays equal to the list size.
		this.mScoredItems = new int[iServicesItems.size()];

	}

	/**
	 * Дополнительный конструктор, позволяющий создать экземпляр с массивом ранее выбранных услуг
	 * @param scoredItems
	 * @throws SQLException
	 */
	public AdditionalServicesHelperManager(int[] scoredItems)
			throws SQLException {
		this();
		// Saved counts are copied only when their length matches the current number of services.
		// Otherwise, including on null, all counts stay zero.
		if (scoredItems != null 
			&& scoredItems.length == mScoredItems.length){
			for (int i = 0; i < scoredItems.length; i++) {
				this.mScoredItems[i] = scoredItems[i];
			}
		}
	}

	/**
	 * @return the count of additional serviceModels
	 */
	@Override
	public int getCount() {
		return mScoredItems.length;
	}

	/**
	 * @return Empty or not empty flag of scored items
	 */
	@Override
	public boolean isEmpty() {
		// Also true when there are no services at all.
		boolean result = true;
		for (int i = 0; i < mScoredItems.length; i++) {
			result &= mScoredItems[i] == 0;
		}
		return result;
	}

	/**
	 * @return Get the summary total cost of the additional services
	 */
	@Override
	public float getTotalServicesCost() {
		float result = 0;
		for (int i = 0; i < mScoredItems.length; i++) {
			// For example, counts {2, 0, 1} with prices 50, 40, 30 give 2*50 + 1*30 = 130.
			result += mScoredItems[i] * iServicesItems.get(i).getPrice();
		}
		return result;
	}
	
	/**
	 * @return Getter scoredItems
	 */
	@Override
	public int[] getScoredServiceCollection(){
		// Returns a copy, so callers cannot change the counts.
		return this.mScoredItems.clone();
	}

	/**
	 * @category State service means count of current service, witch depends on count
	 *           trips that are associated with current service
	 * @param index
	 *            Index of the item in iServicesItems
	 */
	@Override
	public void incState(int index) {
		if (index >= 0 && index < mScoredItems.length)
			mScoredItems[index]++;
	}

	@Override
	public void decState(int index) {
		// Counts never go below zero.
		if (index >= 0 && index < mScoredItems.length && mScoredItems[index] > 0)
			mScoredItems[index]--;
	}

	@Override
	public void clearState(int index) {
		if (index < mScoredItems.length)
			mScoredItems[index] = 0;
	}

	@Override
	public boolean getScoredByIndex(int index) {
		// True when the service was picked at least once, whatever the count.
		return mScoredItems[index] != 0;
	}

	@Override
	public String getNameByIndex(int index) {
		return iServicesItems.get(index).getName();
	}

	@Override
	public float getCostByIndex(int index) {
		return mScoredItems[index] * iServicesItems.get(index).getPrice();
	}

}
