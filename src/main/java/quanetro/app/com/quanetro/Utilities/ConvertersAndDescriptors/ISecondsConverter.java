/*
 * Contract for turning a count of seconds into display text.
 */
package quanetro.app.com.quanetro.Utilities.ConvertersAndDescriptors;

public interface ISecondsConverter {
    String convertToString(long seconds);
}
