/*
 * Checked exception signalling a missing trip info message, with a fixed message.
 */
package quanetro.app.com.quanetro.Utilities.Exceptions;

public class NoTripInfoMessage extends Exception {
    public NoTripInfoMessage(){
        super("TripInfoMessage is null or not exist");
    }
}
