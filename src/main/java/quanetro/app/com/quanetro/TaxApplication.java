/*
 * Sets up process-wide services once, when the application starts: silent crash reporting, a
 * static application context, the database helper, the widget setting, GPS monitoring and the
 * default font. The crash reporter is given a hook that stops TaxService whenever exception
 * handling is initialized. The context is stored in a static field for callers that have no
 * Context of their own. It stays null until onCreate reaches that assignment.
 */
package quanetro.app.com.quanetro;

import DataBase.DatabaseHelperFactory;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.ExceptionHandlerInitializer;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

import quanetro.app.com.quanetro.Service.TaxService;
import quanetro.app.com.quanetro.Utilities.Managers.Base.GpsManager;
import quanetro.app.com.quanetro.Utilities.Managers.SettingsManager;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * With SILENT mode, reports are posted to the form URI without showing the user any prompt.
 */
@ReportsCrashes(
        formUri = "https://crashreports.example/quanetro/api/reportcrash",
        mode = ReportingInteractionMode.SILENT)


public class TaxApplication extends Application {

    public static final String Tag = "TaxLogUserInfo";
    private static Context context;
    @Override
    public void onCreate() {
        super.onCreate();

        ACRA.init(this);
        // The hook is registered right after ACRA.init, so every later crash report first stops
        // TaxService.
        ACRA.getErrorReporter().setExceptionHandlerInitializer(new ExceptionHandlerInitializer() {
            @Override
            public void initializeExceptionHandler(ErrorReporter reporter) {
                Intent taxServiceIntent = new Intent(getAppContext(), TaxService.class);
                stopService(taxServiceIntent);
            }
        });

        // This static field backs getAppContext(); TripActivity.queueSound, for example, starts
        // SoundService through it.
        context = getApplicationContext();

        DatabaseHelperFactory.setHelper(getApplicationContext());
        DisableWidgetForMarshmallows();

        // From launch, GPS monitoring matches the stored "always enable" setting.
        GpsManager.getInstance().setGpsMonitoring(SettingsManager.getInstance().isGpsAlwaysEnable());
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/roboto_regular.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()
        );

    }

    /**
     * Turns the widget setting off on API 23+ when the app lacks overlay permission.
     */
    private void DisableWidgetForMarshmallows() {
        // Marshmallow+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            // This method only ever writes false, so granting the permission later does not turn
            // the widget back on here.
            SettingsManager.getInstance().setWidgetEnable(false);
        }
    }

    public static Context getAppContext() {
        return context;
    }
}
