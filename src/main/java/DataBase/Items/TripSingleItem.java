/*
 * Summary of one identified trip, carrying both start and finish times alongside distance and
 * cost.
 */
package DataBase.Items;

import java.util.Date;

public class TripSingleItem extends TripBaseItem {
    public String TripId;
    public Date TimeFinish;

    public TripSingleItem(String tripId, Date time, Date timeFinish, float distance, float cost) {
        super(time, distance, cost);

        TripId = tripId;
        TimeFinish = timeFinish;
    }
}
