/*
 * Builds the settings screen from preference XML resources and keeps summaries and side effects in
 * step with stored values. newInstance records a boolean argument that chooses between a shorter
 * resource set and the full set, which adds wiring for voice options, GPS monitoring, the overlay
 * widget and the password entry. Change listeners run before a value is saved and can veto it, as
 * the widget checkbox does. onSharedPreferenceChanged runs after saving, only between onResume and
 * onPause, and refreshes summaries or restarts the activity for a theme change. Requests that need
 * another screen, such as overlay permission and sound picking, are started on the host activity,
 * so their results return there and not here.
 */
package quanetro.app.com.quanetro.Preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceScreen;
import android.util.Log;

import org.acra.ACRA;

import quanetro.app.com.quanetro.Interfaces.IPrefGingerbreadListener;
import quanetro.app.com.quanetro.R;
import quanetro.app.com.quanetro.Utilities.Managers.Base.GpsManager;
import quanetro.app.com.quanetro.Utilities.Managers.Base.ThemeManager;
import quanetro.app.com.quanetro.Utilities.Managers.SettingsManager;

public class GingerbreadPrefsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String GingerbreadPrefsFragmentTag = "GingerbreadPrefsFragmentTag";
    /**
     * Default shared preferences, assigned in onCreatePreferences; the sound listeners and
     * updateSoundField read and edit it.
     */
    private SharedPreferences sp;
    AlertDialog dialog;

    public static GingerbreadPrefsFragment newInstance(boolean mainActivity) {
        GingerbreadPrefsFragment fragment = new GingerbreadPrefsFragment();
        Bundle arguments = new Bundle();
        // In onCreatePreferences, true selects the shorter resource set and false selects the full
        // set with its extra listeners.
        arguments.putBoolean("activity_type", mainActivity);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // A different set of preferences is loaded depending on the activity type.
        if(getArguments().getBoolean("activity_type", false)) {
            // In this branch the base and full additional XMLs are replaced by the short
            // additional one, and none of the voice, GPS, widget or password wiring below is
            // attached.
            addPreferencesFromResource(R.xml.additional_short_pref_frag);
            addPreferencesFromResource(R.xml.regional_pref_frag);
            addPreferencesFromResource(R.xml.menu_pref_frag);
            addPreferencesFromResource(R.xml.rounding_pref_frag);
            addPreferencesFromResource(R.xml.screen_pref_frag);
            addPreferencesFromResource(R.xml.sound_pref_frag);
            addPreferencesFromResource(R.xml.widget_pref_frag);
            addPreferencesFromResource(R.xml.other_pref_frag);
        }
        else {
            addPreferencesFromResource(R.xml.base_pref_frag);
            addPreferencesFromResource(R.xml.regional_pref_frag);
            addPreferencesFromResource(R.xml.additional_pref_frag);
            addPreferencesFromResource(R.xml.menu_pref_frag);
            addPreferencesFromResource(R.xml.rounding_pref_frag);
            addPreferencesFromResource(R.xml.screen_pref_frag);
            addPreferencesFromResource(R.xml.sound_pref_frag);
            addPreferencesFromResource(R.xml.widget_pref_frag);
            addPreferencesFromResource(R.xml.other_pref_frag);

            // These lookups assume the keys exist in the full set; findPreference gives null for a
            // key that is not on the screen, and the calls below would then throw.
            final CheckBoxPreference enableTotalVoice = (CheckBoxPreference) findPreference("key_totalcost_sound");
            final CheckBoxPreference enableTipsVoice = (CheckBoxPreference) findPreference("key_tips_sound");
            final ListPreference voicePack = (ListPreference) findPreference(getResources().getString(R.string.key_voicepack));
            final ListPreference languagePack =
                    (ListPreference) findPreference(getResources().getString(R.string.key_language));
            Log.d("langlang", "lang:" + SettingsManager.getInstance().getSystemLang());
            // Voice options are shown when the stored language value equals "1" or the system
            // language string contains the codes ru, be or uk. In every other case they are
            // hidden.
            if(SettingsManager.getInstance().getString("key_language").equals("1") ||
                    SettingsManager.getInstance().getSystemLang().contains("ru") ||
                    SettingsManager.getInstance().getSystemLang().contains("be") ||
                    SettingsManager.getInstance().getSystemLang().contains("uk")) {
                enableTotalVoice.setVisible(true);
                enableTipsVoice.setVisible(true);
                voicePack.setVisible(true);
            }
            else {
                try {
                    enableTotalVoice.setVisible(false);
                    enableTipsVoice.setVisible(false);
                    voicePack.setVisible(false);
                } catch (Exception e) {
                    // A failure while hiding is reported silently through ACRA, so the screen
                    // still opens.
                    ACRA.getErrorReporter().handleSilentException(e);
                }
            }

            // On API 27 and later the language choice is hidden.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                languagePack.setVisible(false);
            }

            CheckBoxPreference gpsAlwaysEnablePref =
                    (CheckBoxPreference)findPreference(getString(R.string.key_gps_always_enable));
            gpsAlwaysEnablePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Applies the new value to GPS monitoring right away; returning true lets the
                    // value be saved.
                    GpsManager.getInstance().setGpsMonitoring((Boolean)newValue);
                    return true;
                }
            });

            CheckBoxPreference checkBoxPreference =
                    (CheckBoxPreference)findPreference(getString(R.string.key_widget));

            checkBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The return value decides whether the new checkbox state is saved. It is
                    // false while overlay permission is missing, so the box keeps its old state.
                    return checkDrawOverlayPermission();
                }
            });

            Preference setPass = findPreference(getString(R.string.key_set_password));
            setPass.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    trySetOrChangePassword();
                    // Returning false leaves the click unconsumed, so the preference's default
                    // click handling still runs after the host is asked.
                    return false;
                }
            });
        }

        EditTextPreference ownCurPref = (EditTextPreference) findPreference(getResources().getString(R.string.key_own_currency));
        // Shows the stored custom currency text as the summary; later edits are summarised by
        // onSharedPreferenceChanged.
        ownCurPref.setSummary(ownCurPref.getText());

        ownCurPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Uses newValue because this listener runs before the text is saved, so getText
                // would still return the old value.
                setCurrencyItems(newValue.toString());
                return true;
            }
        });

        setCurrencyItems(ownCurPref.getText());

        // Each key must belong to a ListPreference on the loaded screen in both branches, since
        // the loop below casts the result and calls into it without a null check.
        int[] ids = new int[] {
                R.string.key_currency,
                R.string.key_language,
                R.string.key_distance_units,
                R.string.key_round_amount,
                R.string.key_widget_place,
                R.string.key_widget_size,
                R.string.key_color_theme,
                R.string.key_navigation,
                R.string.key_round_distance,
                R.string.key_round_time
        };

        for(int resId : ids ) {
            final ListPreference listPreference = (ListPreference) findPreference(getResources().getString(resId));
            // Sets each summary once to the visible label of the current value; later changes are
            // tracked by onSharedPreferenceChanged.
            listPreference.setSummary(listPreference.getEntry());
        }

        ListPreference languagePreference =
                (ListPreference) findPreference(getResources().getString(R.string.key_language));
        languagePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Restarts the host activity with its own intent so the screen is rebuilt under
                // the new language; returning true still saves the value.
                Intent intent = getActivity().getIntent();
                getActivity().finish();
                startActivity(intent);
                return true;
            }
        });

        // Listeners are attached first, then the two picker summaries are filled from the stored
        // sound paths.
        setSoundFields();
        updateSoundField();
    }



    private IPrefGingerbreadListener mListener;
    private void trySetOrChangePassword() {
        mListener.trySetOrChangePassword();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement IPrefGingerbreadListener, otherwise this cast throws
        // ClassCastException on attach.
        mListener = (IPrefGingerbreadListener)context;
    }

    /**
     * Below API 23 there is no runtime overlay grant, and true is returned. From API 23, if the
     * app may not draw overlays, the system overlay settings page for this package is opened
     * through the activity with request code PREF_PERMISSION_ENABLE_WIDGET, and false is returned
     * so the caller can refuse the change.
     */
    public boolean checkDrawOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays( getContext() )) {
            /** if not construct intent to request permission */
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getContext().getPackageName()));
            /** request permission via start activity for result */
                getActivity().startActivityForResult(intent, PrefGingerbreadActivity.PREF_PERMISSION_ENABLE_WIDGET);
                return false;
            }
        }
        return true;
    }

    /**
     * Public, so the widget checkbox can be set from outside; does nothing if the key is not on
     * the loaded screen.
     */
    public void setWidgetPrefChecked(boolean checked) {
        CheckBoxPreference checkBoxPreference =
                (CheckBoxPreference)findPreference(getString(R.string.key_widget));
        if(null != checkBoxPreference) {
            checkBoxPreference.setChecked(checked);
        }
    }

    /**
     * Wires the start and stop trip sound pairs the same way. Turning a toggle off deletes the
     * chosen sound and refreshes its summary. Clicking a picker opens PrefMusicListActivity for a
     * result, which the host activity receives with the matching request code.
     */
    private void setSoundFields() {
        CheckBoxPreference startPref = (CheckBoxPreference)
                findPreference(getString(R.string.key_start_trip_sound));

        startPref.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        if (!((Boolean) newValue)) {
                            // Only switching off clears the stored selection; switching on keeps
                            // whatever was chosen before.
                            sp.edit().remove(getString(R.string.key_select_start_trip_sound)).commit();
                            updateSoundField();
                        }
                        return true; //returning false will not persist the new value
                    }
                });

        PreferenceScreen selectStartPref =
                (PreferenceScreen) findPreference(getResources().getString(R.string.key_select_start_trip_sound));

        selectStartPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(preference.getContext(), PrefMusicListActivity.class);
                getActivity().startActivityForResult(intent, PrefGingerbreadActivity.PREF_SELECT_START_TRIP_SOUND);
                return true;
            }
        });

        CheckBoxPreference stopPref = (CheckBoxPreference)
                findPreference(getString(R.string.key_stop_trip_sound));

        stopPref.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        if (!((Boolean) newValue)) {
                            sp.edit().remove(getString(R.string.key_select_stop_trip_sound)).commit();
                            updateSoundField();
                        }
                        return true; //returning false will not persist the new value
                    }
                });

        PreferenceScreen selectStopPref =
                (PreferenceScreen) findPreference(getResources().getString(R.string.key_select_stop_trip_sound));

        selectStopPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(preference.getContext(), PrefMusicListActivity.class);
                getActivity().startActivityForResult(intent, PrefGingerbreadActivity.PREF_SELECT_STOP_TRIP_SOUND);
                return true;
            }
        });
    }

    /**
     * Starts from the entries array in resources. When ownCur is non-null, the last entry is
     * replaced by the own-currency label text followed by ownCur in brackets, so ownCur "ABC"
     * turns the last entry into that label plus " (ABC)". With null, the resource entries are used
     * unchanged. The summary is reset afterwards because it shows the entry of the current value,
     * which may be that last one.
     */
    private void setCurrencyItems(String ownCur) {
        ListPreference listPreference = (ListPreference) findPreference(getResources().getString(R.string.key_currency));

        String[] currentCurrencyArr =
                getResources().getStringArray(R.array.key_currency_entries);

        if(null != ownCur) {
            currentCurrencyArr[currentCurrencyArr.length - 1] =
                    String.format("%s (%s)",
                            getResources().getString(R.string.pref_own_currency),
                            ownCur);
        }

        listPreference.setEntries(currentCurrencyArr);
        listPreference.setSummary(listPreference.getEntry());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed and paired with the unregister in onPause, so changes made
        // while paused do not update this screen.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
        if(null != dialog) {
            dialog.dismiss();
        }
    }

    /**
     * Runs after a value has been saved, so getEntry and getText already reflect it. A key that is
     * not on this screen gives null and matches neither type. Any exception is logged and reported
     * silently through ACRA instead of crashing.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            Preference preference = findPreference(key);

            if (preference instanceof ListPreference) {
                ListPreference listPref = (ListPreference) preference;
                preference.setSummary(listPref.getEntry());
            }
            else if(preference instanceof EditTextPreference) {
                EditTextPreference textPref = (EditTextPreference) preference;
                preference.setSummary(textPref.getText());
            }

            // A colour theme change restarts the activity so the new theme takes effect.
            if(key.equals(getString(R.string.key_color_theme))) {
                ThemeManager.restartActivityWithNewTheme(getActivity());
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            ACRA.getErrorReporter().handleSilentException(e);
        }
    }

    /**
     * Shows the file-name part of each stored sound path, so "/music/bell.ogg" gives "bell.ogg". A
     * value without a slash has lastIndexOf -1 and is shown whole, and a missing value reads as ""
     * and leaves the summary empty. It is public, so it can also be called from outside.
     */
    public void updateSoundField() {
        try {
            PreferenceScreen selectStartPref =
                    (PreferenceScreen) findPreference(getResources().getString(R.string.key_select_start_trip_sound));
            String value = sp.getString(getString(R.string.key_select_start_trip_sound), "");
            selectStartPref.setSummary(value.substring(value.lastIndexOf("/") + 1));

            PreferenceScreen selectStopPref =
                    (PreferenceScreen) findPreference(getResources().getString(R.string.key_select_stop_trip_sound));
            value = sp.getString(getString(R.string.key_select_stop_trip_sound), "");
            selectStopPref.setSummary(value.substring(value.lastIndexOf("/") + 1));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public Fragment getCallbackFragment() {
        return this;
    }
}
