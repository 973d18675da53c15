/*
 * Mile strategy: converts between kilometres and miles with the factor 1.609 and takes its unit
 * name from entry 1 of the distance-units string array. Speed is first turned into km/h and then
 * into miles through the same distance conversion. Parcelling writes and reads only the unit name.
 */
package Core.Utilities.Distance;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import quanetro.app.com.quanetro.R;
import quanetro.app.com.quanetro.Utilities.IDistanceWarden;

public class MilesWarden implements IDistanceWarden {

	private final String mUnitName;

	public MilesWarden(Context context) {
		String[] units = context.getResources().getStringArray(R.array.key_distance_units_entries);
		mUnitName = units[1];
	}

	@Override
	public String getDistanceUnitsName() {
		return mUnitName;
	}

	@Override
	public IDistanceWarden getWarden() {
		return this;
	}

	@Override
	public float convertDistanceUnitsInKmMeters(float value) {
		// Miles to kilometres: 10 × 1.609 = 16.09.
		return value * 1.609f;
	}

	@Override
	public float convertKmMetersInDistanceUnits(float value) {
		// Kilometres to miles, the inverse of the method above: 16.09 / 1.609 = 10.
		return value / 1.609f;
	}

	@Override
	public float convertSpeedMetersInSecondToUnitsInHour(float value) {
		// First m/s to km/h, then km to miles: 10 m/s → 36 km/h → about 22.37 mph.
		return convertKmMetersInDistanceUnits(value * 3.6f);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes only the name, which is read back by the private Parcel constructor.
		dest.writeString(mUnitName);
	}

	public static final Parcelable.Creator<MilesWarden> CREATOR = new Parcelable.Creator<MilesWarden>() {
		@Override
		public MilesWarden createFromParcel(Parcel source) {
			return new MilesWarden(source);
		}

		@Override
		public MilesWarden[] newArray(int size) {
			return new MilesWarden[size];
		}
	};

	private MilesWarden(Parcel source) {
		mUnitName = source.readString();
	}
}
