/*
 * Robolectric tests for how the menu (ActionActivity) opens WelcomeActivity and how that
 * check-list shows rows for location permission, overlay drawing, the GPS provider and Xiaomi
 * power saving. Each test sets up permissions, settings or the device maker through Robolectric
 * shadows, builds the activities with controllers, then asserts row visibility and the intents the
 * row buttons start. welcomeOpened drains the menu's queue of started activities to find the
 * check-list intent, and allowEverything turns the two permission checks into passes.
 */
package quanetro.app.com.quanetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;

import quanetro.app.com.quanetro.Utilities.PermissionsConstants;

/** The start-up check-list: opened from the menu's onStart, shows what fails. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * The shadow of this application holds the grants made in allowEverything and supplies the
     * location and package managers the tests adjust.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the menu as the launcher does; see welcomeOpened. */
    private Intent startMenu() {
        return welcomeOpened(Robolectric.buildActivity(ActionActivity.class).setup().get());
    }

    /** The check-list intent the menu started, if any (the menu also asks for permissions). */
    private static Intent welcomeOpened(ActionActivity menu) {
        Intent welcome = null;
        // Drains the queue until it returns null and keeps the last intent aimed at
        // WelcomeActivity, skipping permission requests and intents without a component; because
        // the queue is consumed, a later call finds only activities started after this one.
        for (Intent next; (next = shadowOf(menu).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && WelcomeActivity.class.getName().equals(next.getComponent().getClassName()))
                welcome = next;
        }
        return welcome;
    }

    private static int shown(WelcomeActivity welcome, int id) {
        // Throws NullPointerException if the id is not in the check-list's layout.
        return welcome.findViewById(id).getVisibility();
    }

    private void allowEverything() {
        // Fine location and overlay drawing are the two grants whose rows otherwise show the "no"
        // text and a button.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void menuOpensTheChecklistWhichShowsTheFailingRows() {
        Intent intent = startMenu();
        assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        // With Robolectric's defaults neither grant is held, so the check-list stays open with
        // failing rows.
        assertFalse(welcome.isFinishing());
        assertEquals(View.GONE, shown(welcome, R.id.textgpsok));
        assertEquals(View.VISIBLE, shown(welcome, R.id.textgpsno));
        assertEquals(View.VISIBLE, shown(welcome, R.id.buttongpsal));
        assertEquals(View.GONE, shown(welcome, R.id.textoverok));
        assertEquals(View.VISIBLE, shown(welcome, R.id.textoverno));
        assertEquals(View.VISIBLE, shown(welcome, R.id.buttonover));
        assertEquals(View.GONE, shown(welcome, R.id.textpowmu));

        // The overlay button must open the overlay settings screen scoped to this app, with data
        // "package:" plus the package name.
        welcome.findViewById(R.id.buttonover).performClick();
        Intent overlay = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:" + app.getPackageName(), overlay.getDataString());
    }

    @Test
    public void checklistFinishesByItselfWhenNothingNeedsAttention() {
        allowEverything();
        // With everything allowed the menu starts no check-list, so startMenu returns null; a
        // check-list started directly still finishes itself during setup.
        assertNull(startMenu());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(welcome.isFinishing());
        assertEquals(View.VISIBLE, shown(welcome, R.id.textgpsok));
        assertEquals(View.VISIBLE, shown(welcome, R.id.textoverok));
    }

    @Test
    public void checklistOpensOncePerRunAndRefreshesOnReturn() {
        ActivityController<ActionActivity> menu = Robolectric.buildActivity(ActionActivity.class).setup();
        Intent intent = welcomeOpened(menu.get());
        // A full stop and restart runs the menu's onStart again; the null below shows the
        // check-list is not reopened for the same menu instance.
        menu.pause().stop().restart().start().resume();
        assertNull(welcomeOpened(menu.get()));

        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
        WelcomeActivity welcome = controller.get();
        welcome.findViewById(R.id.buttongpsal).performClick();
        // The button only requests the permission under this request code; the grant is applied
        // separately just after.
        assertEquals(PermissionsConstants.MY_PERMISSIONS_REQUEST_GPS, shadowOf(welcome).getLastRequestedPermission().requestCode);
        allowEverything();
        // Pausing and resuming makes the check-list check again, so rows flip to "ok" and their
        // buttons hide without recreating the activity.
        controller.pause().resume();
        assertEquals(View.VISIBLE, shown(welcome, R.id.textgpsok));
        assertEquals(View.GONE, shown(welcome, R.id.buttongpsal));
        assertEquals(View.VISIBLE, shown(welcome, R.id.textoverok));
        assertEquals(View.GONE, shown(welcome, R.id.buttonover));
    }

    @Test
    public void gpsOffShowsOnlyTheTurnOnRow() {
        allowEverything();
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Permissions are granted but the GPS provider is off, so only the "off" row and its
        // turn-on button apply.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertFalse(welcome.isFinishing());
        assertEquals(View.VISIBLE, shown(welcome, R.id.textgpsof));
        assertEquals(View.GONE, shown(welcome, R.id.textgpsok));
        assertEquals(View.GONE, shown(welcome, R.id.textgpsno));
        welcome.findViewById(R.id.buttongpson).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(welcome).getNextStartedActivity().getAction());
    }

    @Test
    public void xiaomiPowerSavingIsAlwaysARowAndItsButtonOpensTheMiuiScreen() {
        allowEverything();
        // The maker is set to Xiaomi and the MIUI activity is registered so its intent resolves;
        // the row stays visible and keeps the check-list open even when everything else passes.
        ShadowBuild.setManufacturer("Xiaomi");
        ComponentName miui = new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.PowerHideModeActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(miui);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertFalse(welcome.isFinishing());
        assertEquals(View.VISIBLE, shown(welcome, R.id.textpowmu));
        welcome.findViewById(R.id.buttonpowmu).performClick();
        Intent opened = shadowOf(welcome).getNextStartedActivity();
        assertEquals(miui, opened.getComponent());
        // The MIUI screen receives this app's package under the "package_name" extra.
        assertEquals(app.getPackageName(), opened.getStringExtra("package_name"));
    }
}
