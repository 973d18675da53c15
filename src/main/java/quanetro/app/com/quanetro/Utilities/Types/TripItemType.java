/*
 * The levels of the trip tree: month, shift and single trip.
 */
package quanetro.app.com.quanetro.Utilities.Types;

public enum TripItemType
{
    Month,
    Shift,
    Trip;
}
