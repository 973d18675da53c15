/*
 * Callbacks a tariff-editing view holder uses to reach resources, strings and the tariff-icons
 * dialog.
 */
package quanetro.app.com.quanetro.Interfaces;

import android.content.res.Resources;

public interface IEditTariffViewHolderCallback {
    Resources getResources();
    void ShowPrefTariffIconsDialog();
    String getString(int resId);
}
