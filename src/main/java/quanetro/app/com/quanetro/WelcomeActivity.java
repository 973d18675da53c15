/*
 * Checks the device settings the app relies on and shows which ones need the user: GPS on,
 * fine-location permission, drawing over other apps and, on Xiaomi devices, a power-saving screen.
 * rebuildactivity looks up every view, decides each one's visibility and sets hasproblem. onCreate
 * finishes at once when nothing is wrong. onResume runs the checks again, so coming back from a
 * settings screen opened by a request method refreshes what is shown. Every pause also starts a
 * state request through MyIntentService.
 */
package quanetro.app.com.quanetro;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import quanetro.app.com.quanetro.Service.MyIntentService;
import quanetro.app.com.quanetro.Utilities.Managers.Base.ThemeManager;
import quanetro.app.com.quanetro.Utilities.PermissionsConstants;

public class WelcomeActivity extends BaseAppCompatActivity {


    /**
     * The only request code onActivityResult reacts to; a matching result restarts the activity
     * with the current theme.
     */
    protected static final int SETTINGS_ID = 31415;

    /**
     * GPS section: messages for ok, off and missing permission, plus the buttons shown when GPS is
     * off and when permission is missing.
     */
    TextView textgpsok;
    TextView textgpsof;
    TextView textgpsno;
    Button buttongpson;
    Button buttongpsal;

    /**
     * Overlay section; textovermu appears only on Xiaomi devices when the overlay permission is
     * missing.
     */
    TextView textover;
    TextView textoverok;
    TextView textoverno;
    TextView textovermu;
    Button buttonover;

    /**
     * rebuildactivity hides textpow, textpowok, textpowno and buttonpow on every API level, so
     * only the Xiaomi views in this group ever appear.
     */
    TextView textpow;
    TextView textpowok;
    TextView textpowno;

    /**
     * textpowmuno is revealed only when opening the power screen fails in requestpowermu.
     */
    TextView textpowmu;
    TextView textpowmuno;

    // MIUI power saving settings screen
    final String miuipowerkeeper = "com.miui.powerkeeper";

    /**
     * Fully qualified class name of the screen inside the power keeper package, used both to test
     * for the screen and to open it.
     */
    final String miuipowerkeeperact = miuipowerkeeper + ".ui.PowerHideModeActivity";

    Button buttonpow;
    Button buttonpowmu;
    View activity_welcome;
    /**
     * Set by rebuildactivity when any check fails; onCreate reads it to decide whether to stay
     * open.
     */
    boolean hasproblem = false;

    private void rebuildactivity() {
        textgpsok = (TextView) findViewById(R.id.textgpsok);
        textgpsof = (TextView) findViewById(R.id.textgpsof);
        textgpsno = (TextView) findViewById(R.id.textgpsno);
        buttongpson = (Button) findViewById(R.id.buttongpson);
        buttongpsal = (Button) findViewById(R.id.buttongpsal);

        textover = (TextView) findViewById(R.id.textover);
        textoverok = (TextView) findViewById(R.id.textoverok);
        textoverno = (TextView) findViewById(R.id.textoverno);
        textovermu = (TextView) findViewById(R.id.textovermu);
        buttonover = (Button) findViewById(R.id.buttonover);

        textpow = (TextView) findViewById(R.id.textpow);
        textpowok = (TextView) findViewById(R.id.textpowok);
        textpowno = (TextView) findViewById(R.id.textpowno);
        textpowmu = (TextView) findViewById(R.id.textpowmu);
        textpowmuno = (TextView) findViewById(R.id.textpowmuno);
        buttonpow = (Button) findViewById(R.id.buttonpow);
        buttonpowmu = (Button) findViewById(R.id.buttonpowmu);

        String manufacturer = android.os.Build.MANUFACTURER;
        String packageName = this.getPackageName();
        // Reset before each run, so a problem fixed in settings stops counting on the next
        // onResume.
        hasproblem = false;
        boolean isxiaomi = manufacturer.equalsIgnoreCase("Xiaomi");
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        LocationManager locationManager = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        boolean permission = false;

        // Below API 23, location permission is granted at install time, so it counts as given, and
        // the overlay and power sections are hidden entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            permission = true;

            textover.setVisibility(View.GONE);
            textoverok.setVisibility(View.GONE);
            textoverno.setVisibility(View.GONE);
            textovermu.setVisibility(View.GONE);
            buttonover.setVisibility(View.GONE);
            textpow.setVisibility(View.GONE);
            textpowok.setVisibility(View.GONE);
            textpowno.setVisibility(View.GONE);
            buttonpow.setVisibility(View.GONE);
            textpowmu.setVisibility(View.GONE);
            buttonpowmu.setVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Only fine location is checked here, although requestaccessgps also asks for coarse
            // location.
            permission =
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            if (Settings.canDrawOverlays(this)) {
                textoverok.setVisibility(View.VISIBLE);
                textoverno.setVisibility(View.GONE);
                textovermu.setVisibility(View.GONE);
                buttonover.setVisibility(View.GONE);
            } else {
                hasproblem = true;
                textoverok.setVisibility(View.GONE);
                textoverno.setVisibility(View.VISIBLE);
                if (isxiaomi) textovermu.setVisibility(View.VISIBLE);
                else textovermu.setVisibility(View.GONE);
                buttonover.setVisibility(View.VISIBLE);
            }

            textpow.setVisibility(View.GONE);
            textpowok.setVisibility(View.GONE);
            textpowno.setVisibility(View.GONE);
            buttonpow.setVisibility(View.GONE);

            // On Xiaomi at API 23 and above this always counts as a problem, so onCreate never
            // closes the screen on its own there. The button appears only if checkpowermu finds
            // the power screen.
            if (isxiaomi) {
                hasproblem = true;
                textpowmu.setVisibility(View.VISIBLE);
                if (checkpowermu()) buttonpowmu.setVisibility(View.VISIBLE);
            } else {
                textpowmu.setVisibility(View.GONE);
                buttonpowmu.setVisibility(View.GONE);
            }
        }

        // While GPS is off, only that message and the enable button show; the permission state is
        // not displayed until GPS is on.
        if (!gpsEnabled) {
            hasproblem = true;

            textgpsok.setVisibility(View.GONE);
            textgpsof.setVisibility(View.VISIBLE);
            buttongpson.setVisibility(View.VISIBLE);
            textgpsno.setVisibility(View.GONE);
            buttongpsal.setVisibility(View.GONE);
        } else {
            textgpsof.setVisibility(View.GONE);
            buttongpson.setVisibility(View.GONE);

            if (permission == false) {
                hasproblem = true;
                textgpsok.setVisibility(View.GONE);
                textgpsno.setVisibility(View.VISIBLE);
                buttongpsal.setVisibility(View.VISIBLE);
            } else {
                textgpsok.setVisibility(View.VISIBLE);
                textgpsno.setVisibility(View.GONE);
                buttongpsal.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(this);
        activity_welcome = inflater.inflate(R.layout.activity_welcome, null);
        setContentView(activity_welcome);

        rebuildactivity();

        // Finishing at once when every check passes means the screen only stays when something
        // needs the user.
        if (!hasproblem) finish();
    }

    /**
     * startmenu and onExitClick both just close the activity.
     */
    public void startmenu(View v) {
        finish();
    }


    public void requestoverdraw(View v) {
        // Opens the system overlay-permission page for this app, identified by a package: URI.
        startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + this.getPackageName())));
    }

    public void requestenablegps(View v) {
        Intent app_settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(app_settings);
    }

    public void requestaccessgps(View v) {
        // If the user has declined before, a persistent Snackbar explains the need and its OK
        // action calls openPermissionSettings. Otherwise the system asks for fine and coarse
        // location under MY_PERMISSIONS_REQUEST_GPS.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content),
                    R.string.permissions_need_gps, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openPermissionSettings();
                        }
                    }).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    PermissionsConstants.MY_PERMISSIONS_REQUEST_GPS);
        }
    }


    public boolean checkpowermu() {
        Intent intent = new Intent(miuipowerkeeperact);

        intent.setComponent(new ComponentName(miuipowerkeeper, miuipowerkeeperact));
        intent.setPackage(miuipowerkeeper);

        // resolveActivity returns null when no installed activity matches the explicit component,
        // so the result is false wherever the power keeper screen is absent.
        return intent.resolveActivity(getPackageManager()) != null;
    }

    public void requestpowermu(View v) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(miuipowerkeeper, miuipowerkeeperact));
        // The app's package is passed both as a package: URI and as a package_name extra.
        intent.setData(Uri.parse("package:" + this.getPackageName()));
        intent.putExtra("package_name", this.getPackageName());


        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // If the screen cannot be started, its button is hidden and the failure note shown in
            // its place.
            buttonpowmu.setVisibility(View.GONE);
            textpowmuno.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        rebuildactivity();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Runs on every pause, including when one of the request methods opens a settings screen.
        MyIntentService.startStateServiceRequest();
    }

    public void onExitClick(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code and data are ignored; only the request code matters.
        if (requestCode == SETTINGS_ID) ThemeManager.restartActivityWithNewTheme(this);
    }
}
