/*
 * Persisted record of one trip in the trips table, holding its identifier, shift label, cost,
 * distance, and start and finish instants. The value constructor takes epoch milliseconds and also
 * derives formatTime, a text column holding the start as year-month-day. After construction, only
 * cost can change, through its setter.
 */
package DataBase.Models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.SimpleDateFormat;
import java.util.Date;

@DatabaseTable(tableName = TripModel.TABLE_NAME)
public class TripModel {
    public static final String TABLE_NAME = "trips";
    /**
     * Queries must use these constants; the formatTime column is stored under the name
     * format_tine.
     */
    public static final String COLUMN_TRIP_ID = "trip_id";
    public static final String COLUMN_SHIFT = "shift";
    public static final String COLUMN_COST = "cost";
    public static final String COLUMN_DISTANCE = "distance";
    public static final String COLUMN_TIME_START = "time_start";
    public static final String COLUMN_TIME_FINISH = "time_finish";
    public static final String COLUMN_FORMAT_TIME = "format_tine";

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * tripId and shift are both NOT NULL columns, so inserting a model built with null for either
     * fails in the database.
     */
    @DatabaseField(columnName = COLUMN_TRIP_ID, canBeNull = false)
    private String tripId;

    @DatabaseField(columnName = COLUMN_SHIFT, canBeNull = false)
    private String shift;

    @DatabaseField(columnName = COLUMN_COST)
    private float cost;

    @DatabaseField(columnName = COLUMN_DISTANCE)
    private float distance;

    /**
     * DATE_LONG stores the instant as epoch milliseconds in an integer column. The literal names
     * here match COLUMN_TIME_START and COLUMN_TIME_FINISH.
     */
    @DatabaseField(columnName = "time_start", dataType = DataType.DATE_LONG)
    private Date timeStart;

    @DatabaseField(columnName = "time_finish", dataType = DataType.DATE_LONG)
    private Date timeFinish;

    @DatabaseField(columnName = COLUMN_FORMAT_TIME)
    private String formatTime;

    @SuppressWarnings("unused")
    public TripModel() {
    }

    public TripModel(String tripId, String shift, float cost, float distance, long timeStart, long timeFinish) {
        this.tripId = tripId;
        this.shift = shift;
        setCost(cost);
        this.distance = distance;
        this.timeStart = new Date(timeStart);
        this.timeFinish = new Date(timeFinish);
        // Formatted with a fresh SimpleDateFormat in the device's default time zone and locale, so
        // the same start instant can produce a different day string on devices set to different
        // zones. It is computed once here, and because timeStart has no setter, the two stay
        // consistent.
        this.formatTime = new SimpleDateFormat("yyyy-MM-dd").format(getTimeStart());
    }

    public String getTripId() {
        return tripId;
    }

    public String getShift() {
        return shift;
    }

    public float getCost() {
        return cost;
    }

    public float getDistance() {
        return distance;
    }

    public Date getTimeStart() {
        return timeStart;
    }

    public Date getTimeFinish() {
        return timeFinish;
    }

    public String getFormatTime() {
        return formatTime;
    }

    public void setCost(float cost) {
        this.cost = cost;
    }
}
