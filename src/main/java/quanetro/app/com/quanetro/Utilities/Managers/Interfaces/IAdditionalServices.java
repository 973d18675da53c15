/*
 * Contract for per-index counts of chosen extra services, with each service's name and cost, their
 * total, and a copy of the counts.
 */
package quanetro.app.com.quanetro.Utilities.Managers.Interfaces;

public interface IAdditionalServices {

	void incState(int index);
	void decState(int index);
	void clearState(int index);
	boolean getScoredByIndex(int index);
	String getNameByIndex(int index);
	float getCostByIndex(int index);
	int getCount();
	boolean isEmpty();
	float getTotalServicesCost();
	int[] getScoredServiceCollection();
}
