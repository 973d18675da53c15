/*
 * Checks how the app starts: Robolectric's application must be a TaxApplication, and the package's
 * launch intent must name ActionActivity. Setting up that activity with the launch intent must
 * show the start and settings buttons, and the tariff table must then hold four rows.
 */
package quanetro.app.com.quanetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import DataBase.DatabaseHelperFactory;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsTaxApplicationAndShowsTheMainMenu() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TaxApplication);
        // The intent comes from the package manager, so the assertion below checks the manifest's
        // launcher entry rather than an intent built by hand.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(ActionActivity.class.getName(), launch.getComponent().getClassName());

        ActionActivity menu = Robolectric.buildActivity(ActionActivity.class, launch).setup().get();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.BtStart).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.BtSettings).getVisibility());
        // The database helper set at start seeds the default tariffs.
        assertEquals(4, DatabaseHelperFactory.getHelper().getTariffModelDAO().getAllTariffs().size());
    }
}
