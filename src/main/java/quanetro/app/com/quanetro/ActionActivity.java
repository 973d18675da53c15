/*
 * Main menu screen of the app. It shows or hides the menu buttons according to settings, starts
 * background service requests, and sends each button to its own screen or dialog. A few pieces of
 * state tie the lifecycle together. The timer fields are shared by onResume, stoptimer,
 * onExitClick and onDestroy. snackReceiver is registered in onCreate and unregistered in
 * onDestroy. The "alreadystarted" setting is reset in onCreate and read in onStart to decide
 * whether WelcomeActivity opens.
 */
package quanetro.app.com.quanetro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import org.acra.ACRA;

import quanetro.app.com.quanetro.Dialogs.FeedBackDialog;
import quanetro.app.com.quanetro.Dialogs.Interface.IOnQuestionDialogListener;
import quanetro.app.com.quanetro.Dialogs.QuestionDialog;
import quanetro.app.com.quanetro.Preferences.PrefGingerbreadActivity;
import quanetro.app.com.quanetro.Service.MyIntentService;
import quanetro.app.com.quanetro.Service.TaxService;
import quanetro.app.com.quanetro.Utilities.Managers.Base.DeviceManager;
import quanetro.app.com.quanetro.Utilities.Managers.Base.GpsManager;
import quanetro.app.com.quanetro.Utilities.Managers.Base.ThemeManager;
import quanetro.app.com.quanetro.Utilities.Managers.NavigationAppManager;
import quanetro.app.com.quanetro.Utilities.Managers.SettingsManager;
import quanetro.app.com.quanetro.Utilities.Managers.Trip.ShiftManager;
import quanetro.app.com.quanetro.Utilities.PermissionsConstants;
import quanetro.app.com.quanetro.Utilities.Types.QuestionDialogTypes;
import quanetro.app.com.quanetro.Utilities.Types.TaxServicesCommands;

/**
 * Implements IOnQuestionDialogListener so that the QuestionDialog opened by onCloseShiftClick
 * reports the user's choice back through onPositiveClick, passing the dialog's type name as the
 * tag.
 */
public class ActionActivity extends BaseAppCompatActivity implements IOnQuestionDialogListener {

    /**
     * Boolean intent extra. When it is true, onCreate skips the whole startup block and finishes
     * the activity straight away.
     */
    public static final String FORCE_CLOSE = "force_close";
    /**
     * Broadcast action that snackReceiver listens for. Senders put a string resource id under
     * SNACK_MESSAGE.
     */
    public static final String SNACK_NOTIFICATION = "snack_notification";
    /**
     * Extra holding a string resource id. When it is missing, the receiver falls back to
     * R.string.nullspace.
     */
    public static final String SNACK_MESSAGE = "snack_message";
    /**
     * Key of a boolean extra. When that extra is true, onCreate does not send the update request.
     */
    public static final String BACK_FROM_TRIP_RESULT = "";

    /**
     * The timer and its task exist only while timerstarted is true. They are created in onResume
     * in server mode and cleared by stoptimer.
     */
    Timer timer;
    TimerTask mTimerTask;
    private Button btStart;
    private Button btSettings;
    private Button btDocumentation;
    private Button btShift;
    private Button btStatistics;
    private Button btNavigation;
    private Button btServer;
    private Button btSendLetter;
    private Button btRegister;
    private Button btExit;
    View activity_action;
    String dialog_message;
    private TextView lbversion;

    /**
     * Per-instance flag, so that key_trip_on_start opens trip selection only on the first onStart
     * of this activity instance and not every time the menu becomes visible again.
     */
    boolean alreadytriped=false;
    /**
     * Guards onResume so that a second resume does not schedule a second repeating timer on top of
     * the first.
     */
    Boolean timerstarted=false;

    /**
     * Request code for the settings screen. onActivityResult matches on it to restart the activity
     * with the newly chosen theme.
     */
    protected static final int SETTINGS_ID = 31415;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated by hand so that its root view stays reachable through the
        // activity_action field.
        activity_action = LayoutInflater.from(this).inflate(R.layout.activity_action, null);
        setContentView(activity_action);
        // Button visibility is set before any other startup work, so the menu matches the current
        // settings from the first frame.
        setMenuBtnState();

        if (!getIntent().getBooleanExtra(FORCE_CLOSE, false)) {
            checkaccesscamera();
            GpsManager.getInstance().setGpsMonitoring(SettingsManager.getInstance().isGpsAlwaysEnable());
            btShift = (Button) findViewById(R.id.BtShifts);

            // If TaxService is already running, it is told to show its own activity instead.
            // Otherwise an update request goes out, but only on a fresh creation
            // (savedInstanceState null) that is not a return from a trip, so a rotation does not
            // send it again.
            if (TaxService.isServiceRunning()) {
                Intent taxService = new Intent(TaxApplication.getAppContext(), TaxService.class);
                taxService.putExtra(TaxServicesCommands.INTENT_ACTION, TaxServicesCommands.INTENT_SHOW_ACTIVITY);
                startService(taxService);
            }
            else if (savedInstanceState == null && !getIntent().getBooleanExtra(BACK_FROM_TRIP_RESULT, false)) {
                MyIntentService.startUpdateServiceRequest();
            }
        } else {
            // Execution continues after finish(), so the receiver below is registered on this path
            // as well. That keeps the unregisterReceiver call in onDestroy matched.
            finish();
        }





        // The receiver stays registered from here until onDestroy, not only while the activity is
        // resumed.
        IntentFilter intentFilter = new IntentFilter(SNACK_NOTIFICATION);
        registerReceiver(snackReceiver, intentFilter);

        // When chat is enabled and has unread messages, the user is asked straight away whether to
        // open it.
        if (SettingsManager.getInstance().getBoolean("allow_chat") && SettingsManager.getInstance().getBoolean("chat_unreaded")) {
            newmessagedialog();
        }
        // Sets "alreadystarted" to "false" when fine location is not granted, or on API 23+ when
        // drawing over other apps is not allowed. onStart then opens WelcomeActivity. The overlay
        // check runs only when location is already granted.
        if (ContextCompat.checkSelfPermission(TaxApplication.getAppContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            SettingsManager.getInstance().setvalue("alreadystarted", "false");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                SettingsManager.getInstance().setvalue("alreadystarted", "false");
            }
        }


    }


    /**
     * Refreshes the menu on every return to the screen and requests the current state once
     * immediately. The repeating timer runs only when server_mode is 1; any other mode stops it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setMenuBtnState();
        MyIntentService.startStateServiceRequest();
        Log.d("TaxLogUserInfo", "ActionActivity.onResume()");
        if (SettingsManager.getInstance().getInteger("server_mode") == 1) {
            if (!timerstarted) {
                // Worked example: a checkstateintervalf of 2.5 gives floor(2500) = 2500 ms between
                // requests. A value of 0 or below falls back to 15000 ms.
                float checkinterval = SettingsManager.getInstance().getFloat("checkstateintervalf");
                long tperiod;
                if (checkinterval > 0)
                    tperiod = (int) Math.floor(checkinterval * 1000);
                else
                    tperiod = 15 * 1000;

                timer = new Timer();
                mTimerTask = new MyTimerTask();


                // The first run comes after 1 s and then repeats every tperiod ms. The task runs
                // on the Timer's own background thread, not the UI thread.
                timer.schedule(mTimerTask, 1000, tperiod);

                timerstarted = true;
            }
        } else
            stoptimer();
    }

    /**
     * Does nothing when no timer is running, so repeated calls from onResume, onExitClick and
     * onDestroy have no effect after the first one. Cancelling the Timer also drops its scheduled
     * task.
     */
    protected void stoptimer(){
        if (timerstarted) {
            timer.cancel();
            timer = null;
            timerstarted=false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stoptimer();
        unregisterReceiver(snackReceiver);
    }

    /**
     * Looks the buttons up again on every call, sets each one's visibility from its setting, and
     * in landscape reassigns grid columns. The whole body sits in one try block, so any exception
     * is reported silently through ACRA and the remaining steps are skipped.
     */
    public void setMenuBtnState() {
        try {
            btStart = (Button) findViewById(R.id.BtStart);
            btSettings = (Button) findViewById(R.id.BtSettings);
            btDocumentation = (Button) findViewById(R.id.BtDocumentation);
            btShift = (Button) findViewById(R.id.BtShifts);
            btNavigation = (Button) findViewById(R.id.BtNavigation);
            btStatistics = (Button) findViewById(R.id.BtStatistics);
            btRegister = (Button) findViewById(R.id.BtRegister);
            btServer = (Button) findViewById(R.id.BtServer);
            btSendLetter = (Button) findViewById(R.id.BtSendLetter);
            btExit = (Button) findViewById(R.id.BtExit);


            PackageInfo pInfo = null;
            try {
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                if (lbversion != null) {
                    lbversion.setText(pInfo.versionName);

                }
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }

            // The order of this array decides which buttons share a row when columns are assigned
            // in landscape.
            View[] buttons = new View[]{btStart, btSettings, btShift, btNavigation, btStatistics, btRegister, btServer, btDocumentation, btSendLetter, btExit};
            // The shift button appears only when its menu setting is on and a shift exists. The
            // second argument of each getBoolean call is the default, taken from a string
            // resource.
            if (SettingsManager.getInstance().getBoolean("key_menu_closeshift", getString(R.string.def_menu_statistics))) {
                if (ShiftManager.getInstance().isShiftExist()) {
                    btShift.setVisibility(View.VISIBLE);
                } else {
                    btShift.setVisibility(View.GONE);
                }
            } else {
                btShift.setVisibility(View.GONE);
            }

            if (SettingsManager.getInstance().needMenuStatistics()) {
                btStatistics.setVisibility(View.VISIBLE);
            } else {
                btStatistics.setVisibility(View.GONE);
            }

            if (SettingsManager.getInstance().getBoolean("key_menu_navigation", getString(R.string.def_menu_navigation))) {
                btNavigation.setVisibility(View.VISIBLE);
            } else {
                btNavigation.setVisibility(View.GONE);
            }

            if (SettingsManager.getInstance().getBoolean("key_menu_documentation", getString(R.string.def_menu_documentation))) {
                btDocumentation.setVisibility(View.VISIBLE);
            } else {
                btDocumentation.setVisibility(View.GONE);
            }

            // The server and register buttons default to hidden ("false") when their settings are
            // absent.
            if (SettingsManager.getInstance().getBoolean("server_menu", "false"))
            {
                btServer.setVisibility(View.VISIBLE);

            } else {
                btServer.setVisibility(View.GONE);
            }


            if (SettingsManager.getInstance().getBoolean("allow_menu_register", "false")) {
                btRegister.setVisibility(View.VISIBLE);


            } else {
                btRegister.setVisibility(View.GONE);

            }



            // Support button label: chat allowed with unread messages gives action_support_ball,
            // chat allowed with none gives action_support, and no chat gives the mail-to-developer
            // text.
            if (SettingsManager.getInstance().getBoolean("allow_chat")) {
                if (SettingsManager.getInstance().getBoolean("chat_unreaded"))
                    btSendLetter.setText(getString(R.string.action_support_ball));

                else
                    btSendLetter.setText(getString(R.string.action_support));
            }
                else
                btSendLetter.setText(R.string.action_mail_to_developer);


            // In landscape, visible buttons are laid out in two columns
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Visible buttons alternate between columns 0 and 1. Example: Start visible goes
                // to column 0, Settings visible to column 1, a hidden Shift gets a zero-size spec,
                // and Navigation visible goes to column 0 of the next row.
                int columnIndex = 0;
                for (View btn : buttons) {
                    // instanceof is false for null, so any button the layout lacks is skipped
                    // instead of dereferenced.
                    if (btn instanceof Button) {

                        GridLayout.LayoutParams params = (GridLayout.LayoutParams) btn.getLayoutParams();
                        if (btn.getVisibility() == View.VISIBLE) {
                            params.columnSpec = GridLayout.spec(columnIndex, 1, 1.f);
                            columnIndex++;
                            if (columnIndex > 1)
                                columnIndex = 0;
                        } else {
                            // A span of 0 means a hidden button takes no cell and does not shift
                            // the columns of the visible ones.
                            params.columnSpec = GridLayout.spec(0, 0, 1.f);
                        }
                        btn.setLayoutParams(params);
                    }
                }
            }
        } catch (Exception e) {
            ACRA.getErrorReporter().handleSilentException(e);
            e.printStackTrace();
        }
    }


    /**
     * The first-run check comes before trip-on-start, so when WelcomeActivity opens, trip
     * selection is not opened in the same onStart. A missing "alreadystarted" value is not equal
     * to "false", so the welcome screen is not shown.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if("false".equals(SettingsManager.getInstance().getvalue("alreadystarted")))
        {

            SettingsManager.getInstance().setvalue("alreadystarted","true");
            startActivity(new Intent(this, WelcomeActivity.class));
        } else
        if (SettingsManager.getInstance().getBoolean("key_trip_on_start")&&!alreadytriped) {
            alreadytriped=true;
            Intent i = new Intent(this, SelectTripTypeActivity.class);
            // FLAG_ACTIVITY_NO_HISTORY keeps the trip-type screen out of the back stack once the
            // user leaves it.
            i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(i);
        }
    }


    public void onStartClick(View view) {
        Intent i = new Intent(this, SelectTripTypeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(i);
    }

    public void onCloseShiftClick(View view) {
        // Looking up the tag first stops repeated taps from stacking a second confirmation dialog.
        // A failure in show() is reported silently instead of crashing the menu.
        if (getSupportFragmentManager().findFragmentByTag("QuestionDialogTag") == null) {
            QuestionDialog dialog = QuestionDialog.newInstance(QuestionDialogTypes.AskCloseShift.name(),
                    R.string.dialog_close_shift, R.string.dialog_attention, R.string.yes, R.string.dialog_continue);
            try {
                dialog.show(getSupportFragmentManager(), "QuestionDialogTag");
            } catch (Exception ex) {
                ACRA.getErrorReporter().handleSilentException(ex);
            }
        }
    }

    /**
     * valueOf throws IllegalArgumentException for a tag that is not a QuestionDialogTypes name.
     * After the shift is closed, the menu is rebuilt so the shift button's visibility follows the
     * new shift state.
     */
    @Override
    public void onPositiveClick(String tag) {
        switch (QuestionDialogTypes.valueOf(tag)) {
            case AskCloseShift:
                ShiftManager.getInstance().closeShift();
                setMenuBtnState();
            default:
                break;
        }
    }

    @Override
    public void onNegativeClick() {

    }


    /**
     * The result comes back in onActivityResult under SETTINGS_ID.
     */
    public void onSettingsClick(View view) {

        startActivityForResult(new Intent(this, PrefGingerbreadActivity.class), SETTINGS_ID);

    }

    /**
     * Stops the state timer before finishing and then switches GPS monitoring off. The back key
     * path in onBackPressed does the latter too.
     */
    public void onExitClick(View view) {
        stoptimer();
        finish();
        GpsManager.getInstance().setGpsMonitoring(false);
    }

    public void onNavigationClick(View view) {
        // Opens the external navigation app chosen in settings, using the base context instead of
        // the activity.
        NavigationAppManager navigationAppManager = new NavigationAppManager(getBaseContext(), SettingsManager.getInstance().getNavigationType());
        navigationAppManager.openApp();
    }

    public void onStatisticsClick(View view) {
        startActivity(new Intent(this, StatisticActivity.class));
    }

    public void onDocumentationClick(View view) {
        startActivity(new Intent(this, DocumentationActivity.class));
    }

    public void onServerClick(View view) {

        // When logon_status is 1, the user goes to the server menu if allow_menu_server is set and
        // to the registration screen if it is not. Any other status leads to the logon screen.
        if (SettingsManager.getInstance().getInteger("logon_status")==1) {
            if (SettingsManager.getInstance().getBoolean("allow_menu_server")) {
                startActivity(new Intent(this, ServerMenuActivity.class));
            } else {
                startActivity(new Intent(this, ServerRegisterActivity2.class));
            }
        } else {
            startActivity(new Intent(this, ServerLogonActivity.class));
        }
    }
    public void onRegisterClick(View view) {
        //кнопка регистрации в таксопарке
        DeviceManager dm = new DeviceManager();
        String surl = SettingsManager.getInstance().getString("server_api_url");
        // Example result: the server_api_url value followed by
        // "registration?guid=…&lang=…&theme=…&language=…&sign=1". It is opened by whatever app
        // handles ACTION_VIEW for that URI.
        surl += "registration?guid=" + dm.getUniqueIdentifier() + "&lang=" + dm.getLanguage() + "&theme=" + SettingsManager.getInstance().getString("key_color_theme");
        surl+= "&language="+SettingsManager.getInstance().getString("key_language")+"&sign=1";
        Uri uri = Uri.parse(surl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    public void onSupportClick(View view) {

        startActivity(new Intent(this, ChatActivity.class));
    }


    @Override
    public void onBackPressed() {
        // The base class handles the back key first, then GPS monitoring is switched off.
        super.onBackPressed();
        GpsManager.getInstance().setGpsMonitoring(false);
    }

    /**
     * Resolves the resource id from the broadcast and shows it as a long Snackbar on the content
     * view. Empty text is skipped. An invalid id makes getString throw, which lands in the catch
     * and is reported silently.
     */
    BroadcastReceiver snackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int messageId = intent.getIntExtra(SNACK_MESSAGE, R.string.nullspace);
                String message = getString(messageId);
                if (!TextUtils.isEmpty(message)) {
                    Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content),
                            message, Snackbar.LENGTH_LONG)
                            .show();
                }
            } catch (Exception e) {
                ACRA.getErrorReporter().handleSilentException(e);
                e.printStackTrace();
            }
        }
    };

    public void onSendLetterClick(View view) {
        if (SettingsManager.getInstance().getBoolean("allow_chat")) {
            // Clearing the unread flag here means the next setMenuBtnState shows the plain support
            // label. Without chat, the feedback dialog is shown instead.
            SettingsManager.getInstance().setBoolean("chat_unreaded",false);
            startActivity(new Intent(this, ChatActivity.class));
        }
        else
            showFeedBackDialog();
    }

    private void showFeedBackDialog() {
        // The tag check prevents a duplicate dialog. commitAllowingStateLoss lets the dialog be
        // added even after the activity's state has been saved, for example when called from
        // onRequestPermissionsResult.
        if (getSupportFragmentManager().findFragmentByTag("AddingServicesDialog") == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(FeedBackDialog.newInstance(), "AddingServicesDialog")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Camera permission is requested whether or not a rationale should be shown. Storage is
     * requested next, and the final check can issue one more camera request while camera is still
     * denied without a rationale.
     */
    private void checkaccesscamera(){
        int cameraAccess = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
        // onRequestPermissionsResult handles neither the camera nor the storage request, so their
        // results are ignored.
        if (cameraAccess != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.CAMERA)) {
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.CAMERA}, PermissionsConstants.MY_PERMISSIONS_REQUEST_CAMERA);

                }
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.CAMERA}, PermissionsConstants.MY_PERMISSIONS_REQUEST_CAMERA);
            }
        }

        int permission = ActivityCompat.checkSelfPermission(TaxApplication.getAppContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PermissionsConstants.MY_PERMISSIONS_REQUEST_STORAGE
            );
        }

        if (ActivityCompat.checkSelfPermission(TaxApplication.getAppContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.CAMERA}, PermissionsConstants.MY_PERMISSIONS_REQUEST_CAMERA);
        }
    }

    // Asks for battery optimization exemption, overlay drawing and location permissions
    private void checkaccess(){
        final String packageName = this.getPackageName();

        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        final String manufacturer = Build.MANUFACTURER;
        final int currentApiVersion = android.os.Build.VERSION.SDK_INT;

        if (currentApiVersion >= Build.VERSION_CODES.M) {
            final boolean isSaveMode = powerManager.isPowerSaveMode();
            final boolean isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(packageName);
            final boolean isWhiteListedForPowerSave = !isSaveMode || isIgnoringBatteryOptimizations;
            if (isWhiteListedForPowerSave == false) {


                if (manufacturer.equalsIgnoreCase("Xiaomi")) {
                    try {
                        Intent i = new Intent();
                        i.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsContainerManagementActivity"));
                        this.startActivity(i);
                    } catch (Throwable e) {

                    }
                }
                else {
                    try {
                        Intent i = new Intent();
                        i.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        i.setData(Uri.parse("package:" + packageName));
                        this.startActivity(i);
                    } catch (Exception e) {
                    }
                }
            }


        }
        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                if (manufacturer.equalsIgnoreCase("Xiaomi")) {
                    dialog_message=getString(R.string.dialog_allowdrawmiui_message);
                    showDialog(0);
                }
                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivity(myIntent);
            }

            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, PermissionsConstants.MY_PERMISSIONS_REQUEST_GPS);
            }
            try {
                Intent myIntent = new Intent();
                if (! powerManager.isIgnoringBatteryOptimizations(packageName)) {
                    myIntent.setAction(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    myIntent.setData(Uri.parse("package:" + packageName));
                    startActivity(myIntent);
                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * Any return from the settings screen, whatever its resultCode, restarts the activity so theme
     * changes take effect.
     */
    @Override protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SETTINGS_ID) {
            ThemeManager.restartActivityWithNewTheme(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // When location is granted, trip selection starts at once; onStartClick ignores its View
        // argument, so a fresh View is enough. A denial shows a Snackbar. For the
        // feedback-accounts request, the dialog opens whatever the outcome. Other request codes do
        // nothing here.
        switch (requestCode) {
            case PermissionsConstants.MY_PERMISSIONS_REQUEST_GPS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onStartClick(new View(this));
                } else {
                    Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content),
                            R.string.permissions_bad, Snackbar.LENGTH_LONG)
                            .show();
                }
                break;
            }
            case PermissionsConstants.MY_PERMISSIONS_REQUEST_ACCOUNTS_FOR_FEEDBACK: {

                showFeedBackDialog();
                break;
            }
        }
    }

    /**
     * Clears the unread flag before opening chat, the same step onSendLetterClick takes.
     */
    public void openchat(){
        SettingsManager.getInstance().setBoolean("chat_unreaded",false);
        startActivity(new Intent(this, ChatActivity.class));
    }

    /**
     * The dialog cannot be dismissed with the back key. The "later" button only closes it, while
     * "open" closes it and then calls openchat.
     */
    public void newmessagedialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.newmessage_title))
                .setMessage(getString(R.string.newmessage_text))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.newmessage_later),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                .setNegativeButton(getString(R.string.newmessage_open),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                openchat();
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Runs on the Timer thread and only queues a state request, so it touches no views.
     */
    class MyTimerTask extends TimerTask {
        public void run() {
            MyIntentService.startStateServiceRequest();
        }
    }

    /**
     * Used by the legacy showDialog mechanism. The message is read from dialog_message when the
     * dialog is built, so that field must be set before showDialog is called. The title is a
     * single space.
     */
    protected Dialog onCreateDialog(int id) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle(" ");
            adb.setMessage(dialog_message);
            adb.setIcon(android.R.drawable.ic_dialog_alert);
            adb.setNeutralButton("OK", null);
            return adb.create();
    }

}
