/*
 * Drives the preference screen through its ways in. The main menu and an empty intent give the
 * full set, while the trip screen's shortcut, marked by the SHORTCUT_ACTIVITY_TYPE extra, gives a
 * short set without the password entry. Tests choose list entries, type into dialogs and read
 * summaries back from the preference fragment, then check the stored values in the default shared
 * preferences through sp. Further tests cover restarts after theme and language changes, the
 * settings password, trip sounds picked from external storage through the song list, the overlay
 * permission behind the widget switch, and when the voice entries are shown.
 */
package quanetro.app.com.quanetro.Preferences;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static quanetro.app.com.quanetro.Preferences.SettingsUi.*;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import quanetro.app.com.quanetro.ActionActivity;
import quanetro.app.com.quanetro.Dialogs.SettingsPasswordDialog;
import quanetro.app.com.quanetro.R;
import quanetro.app.com.quanetro.TripActivity;

@RunWith(RobolectricTestRunner.class)
public class PrefGingerbreadActivityTest {

    /**
     * Default shared preferences of the application, where the preferences store their values;
     * tests assert on it directly.
     */
    private SharedPreferences sp;

    @Before
    public void setUp() {
        sp = PreferenceManager.getDefaultSharedPreferences(app());
        // The song list is read in an AsyncTask; run its background part in place.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * A null intent opens the full set, as the later tests do with open(null).
     */
    private static PrefGingerbreadActivity open(Intent intent) {
        return Robolectric.buildActivity(PrefGingerbreadActivity.class, intent).setup().get();
    }

    /**
     * The menu's settings button starts the settings for a result, and that same intent is used to
     * open them here.
     */
    private static PrefGingerbreadActivity openFromMenu() {
        ActionActivity menu = Robolectric.buildActivity(ActionActivity.class).setup().get();
        menu.findViewById(R.id.BtSettings).performClick();
        return open(shadowOf(menu).getNextStartedActivityForResult().intent);
    }

    /**
     * String.valueOf turns a null summary into the text null, so an empty summary and a missing
     * one compare differently.
     */
    private static String summary(PrefGingerbreadActivity settings, int keyRes) {
        return String.valueOf(prefs(settings).findPreference(settings.getString(keyRes)).getSummary());
    }

    @Test
    public void settingsFromMenuAndTripScreenShowTheirSetWithSummariesThatFollowChanges() {
        PrefGingerbreadActivity full = openFromMenu();
        // Lays out the list so its rows are bound and their texts can be searched.
        rows(prefs(full).getListView());
        assertNotNull(withText(prefs(full).getListView(), full.getString(R.string.settings_profile_summary)));
        // The first entry of the screen's first group is the profile entry.
        Preference profile = ((PreferenceGroup) prefs(full).getPreferenceScreen().getPreference(0)).getPreference(0);
        profile.setSummary(null); // clears it, as a Preference allows
        profile.setTitle(null);
        assertNull(profile.getSummary());
        assertNotNull(prefs(full).findPreference(full.getString(R.string.key_set_password)));
        // With nothing stored, the currency defaults to the Russian rouble.
        assertEquals("Russian rouble", summary(full, R.string.key_currency));

        // Entry 1 of the distance units is miles, and the summary follows at once.
        choose(full, R.string.key_distance_units, 1);
        assertEquals("mi", summary(full, R.string.key_distance_units));
        tapPref(full, R.string.key_own_currency);
        typeAndOk(shownDialog(full, PreferenceDialogFragmentCompat.class), android.R.id.edit, "Dinar");
        assertEquals("Dinar", summary(full, R.string.key_own_currency));
        // Entry 11 is the own currency: its index is stored as a string, and the summary quotes
        // the name typed before.
        choose(full, R.string.key_currency, 11);
        assertEquals("11", sp.getString(full.getString(R.string.key_currency), null));
        assertEquals("Own currency (Dinar)", summary(full, R.string.key_currency));

        // The trip screen's settings button starts the short set; the service startTrip left
        // running is destroyed before going on.
        TripActivity trip = startTrip(1);
        trip.findViewById(R.id.imgSettings).performClick();
        ShadowActivity.IntentForResult fromTrip = shadowOf(trip).getNextStartedActivityForResult();
        tripService.destroy();
        PrefGingerbreadActivity shortSet = open(fromTrip.intent);
        // The short set leaves out the password entry but shares stored values, so the units and
        // currency chosen above show here.
        assertNull(prefs(shortSet).findPreference(shortSet.getString(R.string.key_set_password)));
        assertEquals("mi", summary(shortSet, R.string.key_distance_units));
        assertEquals("Own currency (Dinar)", summary(shortSet, R.string.key_currency));
    }

    @Test
    public void themeChangeRestartsWithThatThemeAndLanguageChangeRestarts() {
        PrefGingerbreadActivity full = open(null);
        // Entry 3 of the color theme finishes the screen and restarts it with the new theme
        // applied.
        choose(full, R.string.key_color_theme, 3);
        assertTrue(full.isFinishing());
        Intent restart = nextStarted();
        assertEquals(PrefGingerbreadActivity.class.getName(), restart.getComponent().getClassName());
        // callGetThemeResId reports the theme the restarted screen set on itself.
        assertEquals(R.style.DayWhite_AppTheme, (int) shadowOf(open(restart)).callGetThemeResId());

        Intent fromTrip = new Intent(app(), PrefGingerbreadActivity.class)
                .putExtra(PrefGingerbreadActivity.SHORTCUT_ACTIVITY_TYPE, true);
        PrefGingerbreadActivity shortSet = open(fromTrip);
        choose(shortSet, R.string.key_language, 2);
        // The language index is stored before the restart.
        assertEquals("2", sp.getString(shortSet.getString(R.string.key_language), null));
        assertTrue(shortSet.isFinishing());
        restart = nextStarted();
        assertEquals(PrefGingerbreadActivity.class.getName(), restart.getComponent().getClassName());
        // The restart keeps the short-set extra, so a language change made from the trip screen
        // returns to the short set.
        assertTrue(restart.getBooleanExtra(PrefGingerbreadActivity.SHORTCUT_ACTIVITY_TYPE, false));
    }

    @Test
    public void passwordIsSetThenAskedBeforeChangingAndAWrongOneClosesSettings() {
        PrefGingerbreadActivity settings = open(null);
        tapPref(settings, R.string.key_set_password);
        // With no password stored, the dialog saves what is typed as the password.
        typeAndOk(shownDialog(settings, SettingsPasswordDialog.class), R.id.edit_text, "1234");
        assertEquals("1234", sp.getString(settings.getString(R.string.key_set_password), null));

        tapPref(settings, R.string.key_set_password);
        // Once a password is stored, tapping the entry asks for it first.
        typeAndOk(shownDialog(settings, SettingsPasswordDialog.class), R.id.edit_text, "1234");
        // The right one opens the dialog for the new password.
        typeAndOk(shownDialog(settings, SettingsPasswordDialog.class), R.id.edit_text, "5678");
        assertEquals("5678", sp.getString(settings.getString(R.string.key_set_password), null));
        assertFalse(settings.isFinishing());

        tapPref(settings, R.string.key_set_password);
        // A wrong password shows a toast and closes the settings, and the stored password stays as
        // it was.
        typeAndOk(shownDialog(settings, SettingsPasswordDialog.class), R.id.edit_text, "1234");
        assertEquals(settings.getString(R.string.dialog_incorrect_password), ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
        assertEquals("5678", sp.getString(settings.getString(R.string.key_set_password), null));
    }

    @Test
    public void startSoundIsPickedFromStorageShownByNameAndClearedWhenUnchecked() throws Exception {
        // An empty file is enough, since the song list lists files by name.
        File song = new File(Environment.getExternalStorageDirectory(), "Music/Ring.mp3");
        song.getParentFile().mkdirs();
        assertTrue(song.createNewFile());
        PrefGingerbreadActivity settings = open(null);
        // The selection entry is tapped only after the start sound is switched on.
        tapPref(settings, R.string.key_start_trip_sound);
        tapPref(settings, R.string.key_select_start_trip_sound);
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        // Start and end sounds use separate request codes, so each result lands on the right
        // entry.
        assertEquals(PrefGingerbreadActivity.PREF_SELECT_START_TRIP_SOUND, pick.requestCode);

        PrefMusicListActivity list = Robolectric.buildActivity(PrefMusicListActivity.class, pick.intent).setup().get();
        // The song list asks for storage permission as soon as it is set up.
        ShadowActivity.PermissionsRequest asked = shadowOf(list).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The grant is made in the shadow before the result is delivered, so the list can read
        // storage when it loads.
        list.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Runs the queued read of the song list, whose background part the executor override from
        // setUp runs in place.
        idle();
        View[] songs = rows((RecyclerView) list.findViewById(R.id.music_list));
        assertEquals(1, songs.length);
        // The row shows the name without its extension, while the summary below shows the file
        // name.
        assertNotNull(withText(songs[0], "Ring"));
        songs[0].performClick();
        assertTrue(list.isFinishing());
        // receiveResult finds the pending request started with this intent and passes the list's
        // result to it.
        shadowOf(settings).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(song.getAbsolutePath(), sp.getString(settings.getString(R.string.key_select_start_trip_sound), null));
        assertEquals("Ring.mp3", summary(settings, R.string.key_select_start_trip_sound));

        // The end sound takes the same pick through its own request.
        tapPref(settings, R.string.key_stop_trip_sound);
        tapPref(settings, R.string.key_select_stop_trip_sound);
        ShadowActivity.IntentForResult pickStop = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(PrefGingerbreadActivity.PREF_SELECT_STOP_TRIP_SOUND, pickStop.requestCode);
        // Sends the list's earlier result intent straight to the end sound's request code instead
        // of opening the list again.
        shadowOf(settings).callOnActivityResult(pickStop.requestCode, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("Ring.mp3", summary(settings, R.string.key_select_stop_trip_sound));

        // Unchecking the start sound removes its stored path and empties its summary, while the
        // end sound keeps its own.
        tapPref(settings, R.string.key_start_trip_sound);
        assertEquals("Ring.mp3", summary(settings, R.string.key_select_stop_trip_sound));
        assertFalse(sp.contains(settings.getString(R.string.key_select_start_trip_sound)));
        // Empty rather than null: summary would give the text null for a missing summary.
        assertEquals("", summary(settings, R.string.key_select_start_trip_sound));
    }

    @Test
    public void songListWithoutSongsOrPermissionShowsTheEmptyTextAndRetryReadsAgain() throws Exception {
        // With permission granted but no song files, the list shows the empty text together with
        // the retry button.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PrefMusicListActivity list = Robolectric.buildActivity(PrefMusicListActivity.class).setup().get();
        idle();
        View root = list.getWindow().getDecorView();
        assertNotNull(withText(root, list.getString(R.string.music_nothing)));
        assertNotNull(withText(root, list.getString(R.string.trip_progress_update)));

        shadowOf(app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The controller is kept so the screen can be recreated at the end.
        ActivityController<PrefMusicListActivity> controller = Robolectric.buildActivity(PrefMusicListActivity.class).setup();
        list = controller.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(list).getLastRequestedPermission();
        list.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        root = list.getWindow().getDecorView();
        assertNotNull(withText(root, list.getString(R.string.music_nothing)));

        // Granted later in the system settings: the retry button reads the storage.
        File song = new File(Environment.getExternalStorageDirectory(), "Ring.ogg");
        assertTrue(song.createNewFile());
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Retry reads storage again, now finds the one song and hides the empty text.
        withText(root, list.getString(R.string.trip_progress_update)).performClick();
        idle();
        assertNull(withText(root, list.getString(R.string.music_nothing)));
        assertEquals(1, rows((RecyclerView) list.findViewById(R.id.music_list)).length);

        controller.recreate(); // rotated: the retained fragment shows the list it has loaded
        idle();
        assertTrue(controller.get().findViewById(R.id.music_list).isShown());
    }

    @Test
    public void widgetStaysOffUntilTheOverlayPermissionIsGranted() {
        PrefGingerbreadActivity settings = open(null);
        CheckBoxPreference widget = (CheckBoxPreference) prefs(settings).findPreference(settings.getString(R.string.key_widget));
        // Tapping the widget switch leaves it off and first sends the user to the overlay
        // permission screen for this package.
        tapPref(settings, R.string.key_widget);
        assertFalse(widget.isChecked());
        ShadowActivity.IntentForResult permission = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, permission.intent.getAction());
        assertEquals("package:" + app().getPackageName(), permission.intent.getDataString());

        // A cancelled result leaves the switch off while overlays are not allowed.
        shadowOf(settings).receiveResult(permission.intent, Activity.RESULT_CANCELED, null);
        assertFalse(widget.isChecked());
        ShadowSettings.setCanDrawOverlays(true);
        // Once overlays are allowed, the same cancelled result turns the switch on and stores
        // true, so the check reads the overlay permission, not the result code.
        shadowOf(settings).receiveResult(permission.intent, Activity.RESULT_CANCELED, null);
        assertTrue(widget.isChecked());
        assertTrue(sp.getBoolean(settings.getString(R.string.key_widget), false));
    }

    @Test
    public void voiceSettingsShowOnlyForRussian() {
        PrefGingerbreadActivity english = open(null);
        // With no language stored, both the voice pack and the language entries are hidden.
        assertFalse(prefs(english).findPreference(english.getString(R.string.key_voicepack)).isVisible());
        assertFalse(prefs(english).findPreference(english.getString(R.string.key_language)).isVisible());

        // Language 1 is stored before the next screen opens, so that screen reads it when it is
        // created.
        sp.edit().putString(english.getString(R.string.key_language), "1").commit();
        PrefGingerbreadActivity russian = open(null);
        // With that language stored, the voice pack and tips sound entries are shown.
        assertTrue(prefs(russian).findPreference(russian.getString(R.string.key_voicepack)).isVisible());
        assertTrue(prefs(russian).findPreference("key_tips_sound").isVisible());
    }
}
