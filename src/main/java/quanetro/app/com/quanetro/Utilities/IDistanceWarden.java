/*
 * Declares a parcelable unit converter that turns stored distances and speeds into a display unit,
 * converts back, and names that unit.
 */
package quanetro.app.com.quanetro.Utilities;

import android.os.Parcelable;

public interface IDistanceWarden extends Parcelable{
    IDistanceWarden getWarden();
    float convertKmMetersInDistanceUnits(float kmDistMeters);
    float convertDistanceUnitsInKmMeters(float distanceUnits);
    float convertSpeedMetersInSecondToUnitsInHour(float speedMetersInSecond);
    String getDistanceUnitsName();
}
