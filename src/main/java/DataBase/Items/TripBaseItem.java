/*
 * Plain holder for one trip summary: start time, distance and cost, plus a caller-assigned index.
 */
package DataBase.Items;

import java.util.Date;

public class TripBaseItem {
    public int Index;
    public Date Time;
    public float Distance;
    public float Cost;

    public TripBaseItem(Date time, float distance, float cost) {
        Time = time;
        Distance = distance;
        Cost = cost;
    }
}
