/*
 * Picks a distance-unit strategy from the saved unit setting and forwards every name and
 * conversion call to it. The Context constructor reads SettingsManager only once, so a change to
 * the setting affects only managers created after it. The second constructor accepts any
 * IDistanceWarden and skips the settings lookup.
 */
package Core.Utilities.Distance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;

import quanetro.app.com.quanetro.Utilities.IDistanceWarden;
import quanetro.app.com.quanetro.Utilities.Managers.SettingsManager;

/**
 * Фасад для юданоста измерений расстояний
 */

@SuppressLint("ParcelCreator")
public class DistanceManager implements IDistanceWarden {

	/**
	 * A unit setting of 1 selects miles; any other value, including 0 or an unknown code, falls
	 * back to kilometres.
	 */
	private static IDistanceWarden InitWarden(Context context) {
		int unitOfDistance = SettingsManager.getInstance().getUnitOfDistance();
		switch (unitOfDistance) {
			case 1:
				return new MilesWarden(context);

			default:
				return new KmWarden(context);
		}
	}

	/**
	 * Set once in the constructor; every interface method except getWarden delegates to it.
	 */
	private final IDistanceWarden mWarden;

	public DistanceManager(Context context) {
		this(InitWarden(context));
	}

	public DistanceManager(IDistanceWarden warden) {
		mWarden = warden;
	}

	/**
	 * Returns the wrapped strategy, not this facade, so callers get the concrete warden.
	 */
	@Override
	public IDistanceWarden getWarden() {
		return mWarden;
	}

	@Override
	public String getDistanceUnitsName() {
		return mWarden.getDistanceUnitsName();
	}

	@Override
	public float convertKmMetersInDistanceUnits(float value) {
		return mWarden.convertKmMetersInDistanceUnits(value);
	}

	@Override
	public float convertDistanceUnitsInKmMeters(float value) {
		return mWarden.convertDistanceUnitsInKmMeters(value);
	}

	@Override
	public float convertSpeedMetersInSecondToUnitsInHour(float value) {
		return mWarden.convertSpeedMetersInSecondToUnitsInHour(value);
	}

	@Override
	public int describeContents() {
		// Both Parcelable methods throw UnsupportedOperationException, so this facade cannot be
		// written into a Parcel or Bundle, unlike the wardens it wraps.
		throw new UnsupportedOperationException();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		throw new UnsupportedOperationException();
	}
}
