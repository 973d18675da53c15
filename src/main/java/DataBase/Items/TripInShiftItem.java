/*
 * Trip summary tagged with day and shift labels, built from an epoch-millisecond start time.
 */
package DataBase.Items;

import java.util.Date;

public class TripInShiftItem extends TripBaseItem {
    public String Shift;
    public String Day;

    public TripInShiftItem(String day, String shift, long time, float distance, float cost) {
        super(new Date(time), distance, cost);

        Shift = shift;
        Day = day;
    }
}
