/*
 * Persisted sample of a trip's route in the itineraries table, linked to a trip by its tripId
 * string. The value constructor copies latitude, longitude and speed out of an Android Location,
 * and takes the timestamp and paid flag from the caller. The model exposes only getters, so a
 * point is fixed once built.
 */
package DataBase.Models;

import android.location.Location;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = TripPointModel.TABLE_NAME)
public class TripPointModel {
    public static final String TABLE_NAME = "itineraries";
    public static final String COLUMN_TRIP_ID = "trip_id";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";
    public static final String COLUMN_SPEED = "speed";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_PAID = "paid";

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = COLUMN_TRIP_ID)
    private String tripId;

    @DatabaseField(columnName = COLUMN_LATITUDE)
    private double latitude;

    @DatabaseField(columnName = COLUMN_LONGITUDE)
    private double longitude;

    @DatabaseField(columnName = COLUMN_SPEED)
    private float speed;

    /**
     * A boxed Long, so a null time passed to the constructor is stored as-is, and unboxing the
     * result of getTime would then throw a NullPointerException.
     */
    @DatabaseField(columnName = COLUMN_TIME)
    private Long time;

    @DatabaseField(columnName = COLUMN_PAID)
    private boolean paid;

    @SuppressWarnings("unused")
    public TripPointModel() {
    }

    public TripPointModel(String tripId, Location location, Long time, boolean paid) {
        this.tripId = tripId;
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        // Location.getSpeed reports metres per second and returns 0 when the location carries no
        // speed.
        this.speed = location.getSpeed();
        this.time = time;
        this.paid = paid;
    }

    public String getTripId() {
        return tripId;
    }

    public Long getTime() {
        return time;
    }

    public int getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getSpeed() {
        return speed;
    }

    public boolean isPaid() {
        return paid;
    }
}
