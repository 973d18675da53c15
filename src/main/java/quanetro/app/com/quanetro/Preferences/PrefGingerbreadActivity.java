/*
 * Hosts the preferences fragment and handles the results it needs from other screens. The fragment
 * is created once, with a shortcut flag taken from the intent, and found again by tag after
 * recreation. The password gate is inherited: a fragment request to set or change the password
 * calls tryOpenSettings. Once that gate passes, showSettings opens the dialog for entering a new
 * password. onActivityResult saves a sound path returned by PrefMusicListActivity under the start
 * or stop key and refreshes the fragment. It also reads the overlay permission state after the
 * user returns from the widget permission screen.
 */
package quanetro.app.com.quanetro.Preferences;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.preference.PreferenceManager;

import quanetro.app.com.quanetro.Dialogs.SettingsPasswordDialog;
import quanetro.app.com.quanetro.Interfaces.IPrefGingerbreadListener;
import quanetro.app.com.quanetro.R;

public class PrefGingerbreadActivity extends PasswordBaseActivity implements IPrefGingerbreadListener {

    /**
     * Intent extra key for a boolean flag that is passed on to the fragment.
     */
    public static final String SHORTCUT_ACTIVITY_TYPE = "activity_type";

    /**
     * Request codes are kept distinct so onActivityResult can tell which screen is answering.
     */
    public static final int PREF_ACTIVITY_TAKE_PHOTO = 16188;
    public static final int PREF_ACTIVITY_SELECT_PHOTO = 16189;
    public static final int PREF_SELECT_START_TRIP_SOUND = 16190;
    public static final int PREF_SELECT_STOP_TRIP_SOUND = 16191;
    public static final int PREF_PERMISSION_ENABLE_WIDGET = 16192;

    private GingerbreadPrefsFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preferences);


        // Reuses the fragment restored after recreation so a second copy is not added to the
        // container.
        mFragment = (GingerbreadPrefsFragment) getSupportFragmentManager().findFragmentByTag("GingerbreadPrefsFragmentTag");
        if (mFragment == null) {
            mFragment = GingerbreadPrefsFragment.newInstance(getIntent().getBooleanExtra(SHORTCUT_ACTIVITY_TYPE, false));
            getSupportFragmentManager().beginTransaction().replace(R.id.content_container, mFragment, "GingerbreadPrefsFragmentTag").commit();
        }
    }

    @Override
    public void trySetOrChangePassword() {
        tryOpenSettings();
    }

    @Override
    protected void showSettings() {
        // Here the settings opened after the gate are the dialog for setting a new password.
        SettingsPasswordDialog dialog = SettingsPasswordDialog.newSettingInstance();
        dialog.show(getSupportFragmentManager(), "SettingsPasswordDialog");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK
                && (requestCode == PREF_SELECT_START_TRIP_SOUND || requestCode == PREF_SELECT_STOP_TRIP_SOUND)) {
            // A RESULT_OK sound pick is expected to carry data containing the SELECTED_MUSIC
            // extra.
            String sSelectedMusic = data.getStringExtra(PrefMusicListActivity.SELECTED_MUSIC);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PrefGingerbreadActivity.this);
            // The start-sound request code selects the start key; the stop-sound code selects the
            // stop key.
            sp.edit().putString((requestCode == PREF_SELECT_START_TRIP_SOUND ?
                    getString(R.string.key_select_start_trip_sound) : getString(R.string.key_select_stop_trip_sound)),
                    sSelectedMusic).apply();

            GingerbreadPrefsFragment fragment = (GingerbreadPrefsFragment) getSupportFragmentManager().findFragmentByTag("GingerbreadPrefsFragmentTag");
            if (fragment != null)
                fragment.updateSoundField();

        } else if (requestCode == PREF_PERMISSION_ENABLE_WIDGET && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // resultCode is not checked here; the current overlay permission, available from API
            // 23, decides the widget preference.
            mFragment.setWidgetPrefChecked(Settings.canDrawOverlays(this));
        }

        // Called for every result so the base class can still route results for requests that
        // fragments started.
        super.onActivityResult(requestCode, resultCode, data);
    }


}
