package quanetro.app.com.quanetro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

import quanetro.app.com.quanetro.Utilities.Managers.Base.LocalizationManager;
import quanetro.app.com.quanetro.Utilities.Managers.Base.ThemeManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base of the app's screens: applies the chosen colour theme and language before the screen is
 * created, and wraps the context so Calligraphy fonts apply.
 */
public class BaseAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeManager.onActivityCreateSetTheme(this);
        LocalizationManager.setLocalization();
        super.onCreate(savedInstanceState);
    }

    /**
     * Wraps the context so Calligraphy fonts apply to this screen.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Opens the system screen of this app's details, where permissions can be granted by hand.
     */
    protected void openPermissionSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }
}
