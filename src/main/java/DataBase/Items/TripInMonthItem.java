/*
 * Trip summary tagged with a period label; the two constructors take the start time either as
 * epoch milliseconds or as a Date.
 */
package DataBase.Items;

import java.util.Date;

public class TripInMonthItem extends TripBaseItem {
    public String Period;

    public TripInMonthItem(String period, long time, float distance, float cost) {
        super(new Date(time), distance, cost);

        Period = period;
    }

    public TripInMonthItem(String period, Date time, float distance, float cost) {
        super(time, distance, cost);

        Period = period;
    }
}
