/*
 * Kilometre strategy: distances are already in kilometres, so they pass through unchanged and only
 * speed is scaled. The unit name is entry 0 of the distance-units string array. The object parcels
 * itself by writing just that name, which the private Parcel constructor reads back.
 */
package Core.Utilities.Distance;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import quanetro.app.com.quanetro.R;
import quanetro.app.com.quanetro.Utilities.IDistanceWarden;

public class KmWarden implements IDistanceWarden {

	private final String mUnitName;

	public KmWarden(Context context) {
		String[] units = context.getResources().getStringArray(R.array.key_distance_units_entries);
		// Entry 0 is the kilometre label; MilesWarden reads entry 1 of the same array.
		mUnitName = units[0];
	}

	@Override
	public String getDistanceUnitsName() {
		return mUnitName;
	}

	@Override
	public IDistanceWarden getWarden() {
		return this;
	}

	/**
	 * Identity conversion, because the internal distance unit and the display unit are the same.
	 */
	@Override
	public float convertDistanceUnitsInKmMeters(float value) {
		return value;
	}

	@Override
	public float convertKmMetersInDistanceUnits(float value) {
		return value;
	}

	@Override
	public float convertSpeedMetersInSecondToUnitsInHour(float value) {
		// 1 m/s is 3.6 km/h, so 10 m/s becomes 36.
		return value * 3.6f;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes exactly one string, which must match the single readString in the Parcel
		// constructor.
		dest.writeString(mUnitName);
	}

	/**
	 * Android requires this static CREATOR field to rebuild the object from a Parcel.
	 */
	public static final Parcelable.Creator<KmWarden> CREATOR = new Parcelable.Creator<KmWarden>() {
		@Override
		public KmWarden createFromParcel(Parcel source) {
			return new KmWarden(source);
		}

		@Override
		public KmWarden[] newArray(int size) {
			return new KmWarden[size];
		}
	};

	private KmWarden(Parcel source) {
		mUnitName = source.readString();
	}
}
