/*
 * Carries a snapshot of a trip's metering state (costs, distances, times, mode flags, satellite
 * count and speed) across Android parcel boundaries. Distances and speed are kept in internal
 * units and converted only when read, through the attached IDistanceWarden. Every distance and
 * speed getter, setPaidDistance and toString therefore need a non-null warden. The parcel
 * constructor must read fields in exactly the order writeToParcel writes them, and the warden
 * travels inside the same parcel as a nested Parcelable. fullCost starts equal to cost and can be
 * set apart from it afterwards.
 */
package quanetro.app.com.quanetro.Utilities;

import android.os.Parcel;
import android.os.Parcelable;

public class TripInfoMessage implements Parcelable {

    private String tripId;
    private float cost;
    private float fullCost;     // Стоимость с учетом временных и системных тарифов
    /**
     * The Km distance fields hold the warden's internal unit, the one
     * convertKmMetersInDistanceUnits accepts; callers see them only after conversion.
     */
    private float totalKmDistance;
    private float paidKmDistance;
    private long startMilsTime;
    private long totalSecTime;
    private long paidSecTime;
    private boolean inWaiting;
    private boolean inPause;
    private boolean inCountryside;
    private float countrysideKmDistance;
    /**
     * Unlike the other second counters this one is an int, and it is parcelled with writeInt and
     * readInt to match.
     */
    private int countrysideSecTime;
    private boolean inHurry;
    private boolean isOverSpeed;    //Определяет, произошло ли превышение скорости
    private float hurryKmDistance;
    private float hurrySecTime;
    private long waitingSecTime;
    private long pauseSecTime;
    private int tariffId;
    /**
     * May be null: writeIntArray records a null array and createIntArray restores it as null.
     */
    private int[] additional;       // int array for other additional information
    private int fixedSatellites;
    /**
     * Stored raw; getCurrentSpeed passes it to the warden's meters-per-second to units-per-hour
     * conversion.
     */
    private float currentSpeed;
    /**
     * Used by every distance and speed getter and by setPaidDistance, so those calls throw
     * NullPointerException while it is null.
     */
    private IDistanceWarden warden;

    /**
     * Android uses this to rebuild instances from a Parcel; it delegates to the parcel
     * constructor.
     */
    public static final Parcelable.Creator<TripInfoMessage> CREATOR
            = new Parcelable.Creator<TripInfoMessage>() {
        public TripInfoMessage createFromParcel(Parcel in) {
            return new TripInfoMessage(in);
        }

        public TripInfoMessage[] newArray(int size) {
            return new TripInfoMessage[size];
        }
    };

    public TripInfoMessage(String tripId,
                           float cost,
                           float totalKmDistance,
                           float paidKmDistance,
                           long startMilsTime,
                           long totalSecTime,
                           long paidSecTime,
                           boolean inWaiting,
                           boolean inPause,
                           boolean inCountryside,
                           float countrysideKmDistance,
                           int countrysideSecTime,
                           boolean inHurry,
                           boolean isOverSpeed,
                           float hurryKmDistance,
                           float hurrySecTime,
                           long waitingSecTime,
                           long pauseSecTime,
                           int tariffId,
                           int fixedSatellites,
                           float currentSpeed,
                           int[] additional,
                           IDistanceWarden warden) {
        this.tripId = tripId;
        this.cost = cost;
        // fullCost is not a parameter: it starts equal to cost until setFullCost changes it.
        this.fullCost = cost;
        this.totalKmDistance = totalKmDistance;
        this.paidKmDistance = paidKmDistance;
        this.startMilsTime = startMilsTime;
        this.totalSecTime = totalSecTime;
        this.paidSecTime = paidSecTime;
        this.inWaiting = inWaiting;
        this.inPause = inPause;
        this.inCountryside = inCountryside;
        this.countrysideKmDistance = countrysideKmDistance;
        this.countrysideSecTime = countrysideSecTime;
        this.inHurry = inHurry;
        this.isOverSpeed = isOverSpeed;
        this.hurryKmDistance = hurryKmDistance;
        this.hurrySecTime = hurrySecTime;
        this.waitingSecTime = waitingSecTime;
        this.pauseSecTime = pauseSecTime;
        this.tariffId = tariffId;
        this.fixedSatellites = fixedSatellites;
        this.currentSpeed = currentSpeed;
        // Cloning keeps later edits to the caller's array out of this message; a null array stays
        // null.
        this.additional = additional == null ? null : additional.clone();
        this.warden = warden;
    }

    /**
     * Reads each field in the same order and with the same type that writeToParcel writes it;
     * changing one side without the other shifts and corrupts every field after the change.
     */
    public TripInfoMessage(Parcel parcel) {
        this.tripId = parcel.readString();
        this.cost = parcel.readFloat();
        this.fullCost = parcel.readFloat();
        this.totalKmDistance = parcel.readFloat();
        this.paidKmDistance = parcel.readFloat();
        this.startMilsTime = parcel.readLong();
        this.totalSecTime = parcel.readLong();
        this.paidSecTime = parcel.readLong();
        // Booleans travel as single bytes, and any non-zero byte reads as true.
        this.inWaiting = parcel.readByte() != 0;
        this.inPause = parcel.readByte() != 0;
        this.inCountryside = parcel.readByte() != 0;
        this.countrysideKmDistance = parcel.readFloat();
        this.countrysideSecTime = parcel.readInt();
        this.inHurry = parcel.readByte() != 0;
        this.isOverSpeed = parcel.readByte() != 0;
        this.hurryKmDistance = parcel.readFloat();
        this.hurrySecTime = parcel.readFloat();
        this.waitingSecTime = parcel.readLong();
        this.pauseSecTime = parcel.readLong();
        this.tariffId = parcel.readInt();
        this.fixedSatellites = parcel.readInt();
        this.currentSpeed = parcel.readFloat();
        this.additional = parcel.createIntArray();
        // The interface's class loader is used to load the concrete warden class recorded in the
        // parcel.
        this.warden = parcel.readParcelable(IDistanceWarden.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(tripId);
        parcel.writeFloat(cost);
        parcel.writeFloat(fullCost);
        parcel.writeFloat(totalKmDistance);
        parcel.writeFloat(paidKmDistance);
        parcel.writeLong(startMilsTime);
        parcel.writeLong(totalSecTime);
        parcel.writeLong(paidSecTime);
        parcel.writeByte((byte) (inWaiting ? 1 : 0));
        parcel.writeByte((byte) (inPause ? 1 : 0));
        parcel.writeByte((byte) (inCountryside ? 1 : 0));
        parcel.writeFloat(countrysideKmDistance);
        parcel.writeInt(countrysideSecTime);
        parcel.writeByte((byte) (inHurry ? 1 : 0));
        parcel.writeByte((byte) (isOverSpeed ? 1 : 0));
        parcel.writeFloat(hurryKmDistance);
        parcel.writeFloat(hurrySecTime);
        parcel.writeLong(waitingSecTime);
        parcel.writeLong(pauseSecTime);
        parcel.writeInt(tariffId);
        parcel.writeInt(fixedSatellites);
        parcel.writeFloat(currentSpeed);
        parcel.writeIntArray(additional);
        parcel.writeParcelable(warden, flags);
    }

    @Override
    public String toString() {
        // getTotalDistance goes through the warden, so this throws when no warden is set.
        return getCost() + " " + getFullCost() + " " + getTotalSecTime() + " " + getTotalDistance();
    }


    public String getTripId() {
        return this.tripId;
    }

    public float getCost() {
        return cost;
    }

    public void setCost(float cost) {
        // Setting cost also overwrites fullCost, so setFullCost must be called after setCost, or
        // the full cost is lost.
        this.cost = cost;
        this.fullCost = cost;
    }

    public float getFullCost() {
        return fullCost;
    }

    public void setFullCost(float fullCost) {
        this.fullCost = fullCost;
    }

    public float getTotalDistance() {
        // Converted on every call and never cached, so changing the warden changes the result.
        return warden.convertKmMetersInDistanceUnits(totalKmDistance);
    }

    public float getPaidDistance() {
        return warden.convertKmMetersInDistanceUnits(paidKmDistance);
    }

    public void setPaidDistance(float distance) {
        // Takes a value in display units and stores it in the internal unit, the inverse of
        // getPaidDistance.
        this.paidKmDistance = warden.convertDistanceUnitsInKmMeters(distance);
    }

    public void setStartMilsTime(long startMilsTime) {
        this.startMilsTime = startMilsTime;
    }

    public long getStartMilsTime() {
        return this.startMilsTime;
    }

    public long getTotalSecTime() {
        return totalSecTime;
    }

    public long getPaidSecTime() {
        return paidSecTime;
    }

    public void setPaidSecTime(long paidSecTime) {
        this.paidSecTime = paidSecTime;
    }

    public boolean isInWaiting() {
        return inWaiting;
    }

    public boolean isInPause() {
        return inPause;
    }

    public boolean isInCountryside() { return inCountryside; }

    public long getWaitingSecTime() {
        return waitingSecTime;
    }

    public long getWaitingMinTime() {
        // Integer division truncates, so 119 seconds gives 1 minute.
        return waitingSecTime / 60;
    }

    /**
     * Returns the raw pauseSecTime value, in the same unit as the other second counters.
     */
    public long getPauseTime() {
        return pauseSecTime;
    }

    public int getTariffId() {
        return tariffId;
    }

    public int[] getAdditional() {
        // Returns the stored array itself, and may return null.
        return additional;
    }

    public boolean isInHurry() {
        return inHurry;
    }

    public boolean isOverSpeed() { return  isOverSpeed; }

    public float getHurryDistance() {
        return warden.convertKmMetersInDistanceUnits(hurryKmDistance);
    }

    public float getHurrySecTime() {
        return hurrySecTime;
    }

    public float getHurryMinTime() {
        // Float division keeps the fraction, so 90 seconds gives 1.5 minutes.
        return hurrySecTime / 60;
    }

    public int getFixedSatellites() {
        return fixedSatellites;
    }

    public float getCurrentSpeed() {
        // The stored meters-per-second value goes through the warden and comes back in display
        // units per hour.
        return warden.convertSpeedMetersInSecondToUnitsInHour(currentSpeed);
    }

    public float getCountrysideDistance() {
        return warden.convertKmMetersInDistanceUnits(countrysideKmDistance);
    }

    public int getSecCountrysideTime() {
        return countrysideSecTime;
    }

    public void setWarden(IDistanceWarden warden) {
        // Stored values stay as they are; only the units that the getters report change.
        this.warden = warden;
    }

    public IDistanceWarden getWarden() {
        return this.warden;
    }

}
