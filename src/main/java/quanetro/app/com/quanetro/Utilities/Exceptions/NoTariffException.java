/*
 * Checked exception signalling a missing tariff, with a fixed message.
 */
package quanetro.app.com.quanetro.Utilities.Exceptions;

public class NoTariffException extends Exception {
    public NoTariffException(){
        super("Tariff is null or not exist");
    }
}
