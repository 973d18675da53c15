package quanetro.app.com.quanetro.Dialogs;

import java.util.Arrays;
import java.util.List;

import quanetro.app.com.quanetro.R;

/**
 * Displays the picker dialog of PrefServicesIconsDialog with the icons of tariffs.
 */
public class PrefTariffIconsDialog extends PrefServicesIconsDialog {

    public static PrefTariffIconsDialog newInstance() {
        return new PrefTariffIconsDialog();
    }

    @Override
    protected List<Integer> getIcons() {
        return Arrays.asList(
                R.drawable.tariff_basic_icon, R.drawable.tariff_time_icon, R.drawable.tariff_distance_icon
        );
    }
}
