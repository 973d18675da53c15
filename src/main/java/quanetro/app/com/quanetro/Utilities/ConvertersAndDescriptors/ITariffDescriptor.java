/*
 * Contract for producing a tariff's full, minimum-cost, price, countryside-price and waiting
 * texts.
 */
package quanetro.app.com.quanetro.Utilities.ConvertersAndDescriptors;

public interface ITariffDescriptor {
    String getFullTariffDescription();

    String getMinCostDescription();

    String getPriceDescription();

    String getCountrysidePriceDescription();

    String getWaitingDescription();
}
