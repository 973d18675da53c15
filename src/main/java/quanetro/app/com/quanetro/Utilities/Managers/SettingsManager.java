/*
 * Central access point for the app's user preferences, backed by the default SharedPreferences of
 * the application context and reached through a lazily created singleton. Typed getters read a
 * resource-named key and fall back to a default taken from string resources. Generic setters write
 * any key and commit synchronously. Several settings are stored as numeric strings and turned into
 * choices here: theme style, price, time and distance rounding, unit and currency names, and the
 * navigation app's intent action and package. A separate static string map holds process-wide
 * values that are never persisted.
 */
package quanetro.app.com.quanetro.Utilities.Managers;

import DataBase.Models.TariffModel;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

import quanetro.app.com.quanetro.R;
import quanetro.app.com.quanetro.TaxApplication;
import quanetro.app.com.quanetro.Utilities.Managers.Interfaces.IUnitsOfMeasurePreferencesDescription;
import quanetro.app.com.quanetro.Utilities.Types.NavigationParameters;
import quanetro.app.com.quanetro.Utilities.Widget.TaxWidget;

public class SettingsManager implements IUnitsOfMeasurePreferencesDescription {

    /**
     * In-memory only and shared by all callers. Its contents are lost when the process ends and
     * have nothing to do with the SharedPreferences below.
     */
    public static Map<String,String> map = new HashMap<>();

    private SharedPreferences mSettings;
    private Context context;

    /**
     * Called once from the holder; TaxApplication.getAppContext() must already return a context
     * when getInstance is first called.
     */
    protected SettingsManager() {
        mSettings = PreferenceManager.getDefaultSharedPreferences(TaxApplication.getAppContext());
        this.context = TaxApplication.getAppContext();
    }

    /**
     * Order matters: the stored color theme value is an index into this array, so "0" picks
     * NightBlack and "3" picks DayWhite. New themes should be appended so existing saved choices
     * keep their meaning.
     */
    private final int[] themes = new int[] {
            R.style.NightBlack_AppTheme,
            R.style.NightBlue_AppTheme,
            R.style.NightGreen_AppTheme,
            R.style.DayWhite_AppTheme,
            R.style.DayGreen_AppTheme,
            R.style.NightYellow_AppTheme,
            R.style.NightRed_AppTheme,
            };

    public SharedPreferences getSharedPreferences() {
        return mSettings;
    }

    public static String getvalue(String key) {
        return map.get(key);
    }

    public static void setvalue(String key,String value) {
         map.put(key, value);
    }

    public static SettingsManager getInstance() {
        return SettingsManager.SingletonHolder.instance;
    }

    public boolean isGpsAlwaysEnable() {
        // Like the other need and show getters, the default comes from a string resource parsed
        // with Boolean.parseBoolean, so any default text other than "true" (ignoring case) counts
        // as false.
        return mSettings.getBoolean(
                context.getString(R.string.key_gps_always_enable),
                Boolean.parseBoolean(context.getString(R.string.def_gps_always_enable)));
    }

    public boolean needShowTariffDescription() {
        return mSettings.getBoolean(
                context.getString(R.string.key_show_tariff),
                Boolean.parseBoolean(context.getString(R.string.def_show_tariff)));
    }

    public boolean needShowDriverProfile() {
        return mSettings.getBoolean(
                context.getString(R.string.key_show_driver_profile),
                Boolean.parseBoolean(context.getString(R.string.def_show_driver_profile)));
    }

    public boolean needShowPauseButton() {
        return mSettings.getBoolean(
                context.getString(R.string.key_show_pause_button),
                Boolean.parseBoolean(context.getString(R.string.def_show_pause_button)));
    }

    public boolean needShowCountrysideButton() {
        return mSettings.getBoolean(
                context.getString(R.string.key_show_countryside_button),
                Boolean.parseBoolean(context.getString(R.string.def_show_countryside_button)));
    }

    public boolean needShowHurryUpButton() {
        return mSettings.getBoolean(
                context.getString(R.string.key_show_hurry_up_button),
                Boolean.parseBoolean(context.getString(R.string.def_show_hurry_up_button)));
    }

    public boolean needShowSpeedometer() {
        return mSettings.getBoolean(
                context.getString(R.string.key_show_speedometer),
                Boolean.parseBoolean(context.getString(R.string.def_show_speedometer)));
    }

    public boolean needMenuNavigation() {
        return mSettings.getBoolean(
                context.getString(R.string.key_menu_navigation),
                Boolean.parseBoolean(context.getString(R.string.def_menu_navigation)));
    }

    public boolean needMenuStatistics() {
        return mSettings.getBoolean(
                context.getString(R.string.key_menu_statistics),
                Boolean.parseBoolean(context.getString(R.string.def_menu_statistics)));
    }

    public boolean needAutoWaiting() {
        return mSettings.getBoolean(
                context.getString(R.string.key_auto_waiting),
                Boolean.parseBoolean(context.getString(R.string.def_auto_waiting)));
    }

    public boolean needStartSound() {
        return mSettings.getBoolean(
                context.getString(R.string.key_start_trip_sound),
                Boolean.parseBoolean(context.getString(R.string.def_start_trip_sound)));
    }

    public Uri getStartSoundUri() {
        try {
            // The default passed here is null, and parsing a null string throws. So a missing key,
            // as well as a bad value, is caught and yields null.
            return Uri.parse(mSettings.getString(
                    context.getString(R.string.key_select_start_trip_sound), null));
        } catch(Exception e) {
            return null;
        }
    }

    public boolean needStopSound() {
        return mSettings.getBoolean(
                context.getString(R.string.key_stop_trip_sound),
                Boolean.parseBoolean(context.getString(R.string.def_stop_trip_sound)));
    }

    public Uri getStopSoundUri() {
        try {
            // Same null result as the start sound URI when the key is missing or unparsable.
            return Uri.parse(mSettings.getString(
                    context.getString(R.string.key_select_stop_trip_sound), null));
        } catch(Exception e) {
            return null;
        }
    }

    public boolean isWidgetEnable() {
        return mSettings.getBoolean(
                context.getString(R.string.key_widget),
                Boolean.parseBoolean(context.getString(R.string.def_widget)));
    }

    public void setWidgetEnable(boolean value) {
        // commit writes synchronously before returning; its success flag is ignored here and in
        // the generic setters below.
        mSettings.edit()
                .putBoolean(
                        context.getString(R.string.key_widget),
                        value
                ).commit();
    }


    public void setBoolean(String key , boolean value){
        mSettings.edit().putBoolean(key,value).commit();
    }


    public boolean getBoolean(String key){
        // Absent keys read as false; a key holding a non-boolean value makes SharedPreferences
        // throw ClassCastException.
        return mSettings.getBoolean(key, false);
    }

    public boolean getBoolean(String key, String def){
        // Only the exact lowercase text "true" enables the default, and a null def throws
        // NullPointerException.
        boolean defValue = def.equals("true") ;
        if (mSettings.contains(key)){
            return mSettings.getBoolean(key, defValue);
        }
        return defValue;
    }

    public void setFloat(String key , float value){
        mSettings.edit().putFloat(key,value).commit();
    }

    public float getFloat(String key){
        // Missing keys read as 0 here, in getInteger and in getStringInt.
        return mSettings.getFloat(key,0);
    }

    public void setInt(String key , int value){
        mSettings.edit().putInt(key,value).commit();
    }

    public int getInteger(String key){
        return mSettings.getInt(key,0);
    }

    public int getStringInt(String key){
        // For integers saved as strings, a missing or empty value gives 0, while non-numeric text
        // makes parseInt throw NumberFormatException.
        String value = mSettings.getString(key, "" );
        if ("".equals(value))
            return 0;
        return Integer.parseInt(value);
    }

    public void setString(String key , String value){
        mSettings.edit().putString(key,value).commit();
    }

    public String getString(String key){
        // Missing keys read as the empty string, which getNavigationType compares against.
        return mSettings.getString(key, "" );
    }

    public float getWidgetSize() {
        try {
            // The size is stored as text; a non-numeric value falls back to a scale of 1.
            return Float.parseFloat(mSettings.getString(
                    context.getString(R.string.key_widget_size),
                    context.getString(R.string.def_widget_size)));
        } catch(Exception e) {
            return 1f;
        }
    }

    public TaxWidget.WidgetPosition getWidgetPosition() {
        // valueOf throws IllegalArgumentException when the stored text matches no WidgetPosition
        // constant, and nothing here catches it.
        return TaxWidget.WidgetPosition.valueOf(mSettings.getString(
                context.getString(R.string.key_widget_place),
                context.getString(R.string.def_widget_place)));
    }

    public int getCurrentTheme() {
        try {
            // A non-numeric value or an index outside the themes array lands in the catch and
            // yields NightBlue.
            int theme = Integer.parseInt(mSettings.getString(
                    context.getString(R.string.key_color_theme),
                    context.getString(R.string.def_color_theme)));
            return themes[theme];
        } catch(Exception e) {
            return R.style.NightBlue_AppTheme;
        }
    }

    /**
     * Rounds a fare by the stored rounding mode. Modes 2, 3, 4, 8 and 9 round up to a step of 1,
     * 10, 50, 100 or 5, measured from the truncated integer. Modes 5 to 7 round up to 0.1, 0.5 or
     * 0.2, and mode 1 truncates. Mode 0, any unknown mode or an unreadable setting returns the
     * total unchanged.
     */
    public float totalRoundPrice(float total) {
        int value = (int) total;
        try {
            switch(Integer.parseInt(mSettings.getString(
                    context.getString(R.string.key_round_amount),
                    context.getString(R.string.def_round_amount)))
            ) {
                case 1:
                    // Truncates toward zero, so 12.7 gives 12.
                    return value;
                case 2:
                    // 12.3 gives 13; a whole 12.0 is not above 12, so it breaks out and returns
                    // 12.0 unchanged.
                    if (total > value)
                        return ++value;
                    break;
                case 3:
                    // Integer division drops the remainder: 123.4 truncates to 123, floors to 120
                    // and returns 130. An exact 120.0 falls through to return the total.
                    value = value / 10 * 10;
                    if (total > value)
                        return value + 10;
                    break;
                case 4:
                    // 123.4 floors to 100 and returns 150.
                    value = value / 50 * 50;
                    if (total > value)
                        return value + 50;
                    break;
                case 5:
                    // 12.34 becomes 123.4, ceils to 124 and returns 12.4.
                    return (float) Math.ceil(total * 10) / 10F;
                case 6:
                    // 12.3 doubles to 24.6, ceils to 25 and halves to 12.5.
                    return (float) Math.ceil(total * 2) / 2F;
                case 7:
                    // 12.3 times 5 is 61.5, the ceiling is 62, and dividing by 5 gives 12.4.
                    return (float) Math.ceil(total * 5) / 5F;
                case 8:
                    // 123.4 floors to 100 and returns 200.
                    value = value / 100 * 100;
                    if (total > value)
                        return value + 100;
                    break;
                case 9:
                    // 123.4 floors to 120 and returns 125.
                    value = value / 5 * 5;
                    if (total > value)
                        return value + 5;
                    break;
                case 0:
                default:
                    return total;
            }

        } catch(Exception e) {
            // An unparsable rounding setting is logged and falls through to the unrounded total.
            e.printStackTrace();
        }
        return total;
    }

    public long roundTime(TariffModel tariff, long time) {
        // Unlike most getters here, a non-numeric stored value is not caught, so Float.parseFloat
        // throws NumberFormatException to the caller.
        float round = Float.parseFloat(mSettings.getString(
                context.getString(R.string.key_round_time),
                context.getString(R.string.def_round_time)));
        if (round > 0) {
            // Zero or negative durations return 0 rather than being rounded.
            if (time < 1)
                return 0;
            // Divides as float, so 61 with a step of 60 gives ceil(1.0167) = 2 and returns 120; an
            // exact multiple such as 120 stays 120.
            return (long)(Math.ceil(time / round) * round);
        }
        return time;
    }

    public float roundDistance(TariffModel tariff, float distance) {
        // Parsed the same way as in roundTime, with the same uncaught NumberFormatException.
        float round = Float.parseFloat(mSettings.getString(
                context.getString(R.string.key_round_distance),
                context.getString(R.string.def_round_distance)));
        if (round > 0) {
            // Rounds up to the step: with 0.5, 3.2 becomes ceil(6.4) = 7, times 0.5 gives 3.5. A
            // step of 0 or less leaves the distance as it is.
            return (float)Math.ceil(distance / round) * round;
        }
        return distance;
    }

    public int getUnitOfDistance() {
        try {
            // Returns the stored distance unit index, or 0 when the value is not numeric.
            return Integer.parseInt(mSettings.getString(
                    context.getString(R.string.key_distance_units),
                    context.getString(R.string.def_distance_units)));
        } catch(Exception e) {
            return 0;
        }
    }

    @Override
    public String getUnitOfDistanceName() {
        try {
            // The stored distance unit index selects an entry label; a bad number or an index out
            // of range falls back to the km label.
            String[] distanceEntries = context.getResources().getStringArray(R.array.key_distance_units_entries);
            return distanceEntries[Integer.parseInt(mSettings.getString(
                    context.getString(R.string.key_distance_units),
                    context.getString(R.string.def_distance_units)))];
        } catch (Exception e) {
            return context.getString(R.string.km);
        }
    }

    @Override
    public String getUnitOfTimeName() {
        return context.getString(R.string.min);
    }

    @Override
    public String getUnitOfTimeName(TariffModel tariff) {
        // Returns the same minutes label as the overload with no arguments.
        return context.getString(R.string.min);
    }

    @Override
    public String getCurrencyName() {
        try {
            String[] currencyEntriesShortValues = context.getResources().getStringArray(R.array.key_currency_entries_short_values);
            // The stored value is an index into the array of short currency names.
            int currencyEntryNum = Integer.parseInt(mSettings.getString(
                    context.getString(R.string.key_currency),
                    context.getString(R.string.def_currency)));

            // Entry 11 selects a currency the user typed in, stored under key_own_currency and
            // read as an empty string when unset.
            if( currencyEntryNum == 11) {
                return mSettings.getString(context.getResources().getString(R.string.key_own_currency), "");
            } else {
                return currencyEntriesShortValues[currencyEntryNum];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, such as a non-numeric value or an index outside the
        // array, so callers must allow a null currency name.
        return null;
    }

    public String getSystemLang() {
        String language;

        // API 24 and later expose a locale list, whose first entry is the primary language; older
        // versions have only the single locale field. Both branches read the system resources, not
        // the app's own configuration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            language = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
        } else{
            language = Resources.getSystem().getConfiguration().locale.getLanguage();
        }

        return language;
    }

    public NavigationParameters getNavigationType() {

        // This initial 1 is always overwritten by one of the branches below.
        int navigation = 1;

        // The navigation default depends on language. When key_language is "1", or is "0" and the
        // app context's locale language contains "ru", an unset navigation setting reads as 0;
        // otherwise it reads as 1. A missing key_language reads as "" and takes the second
        // default. A non-numeric stored navigation value makes parseInt throw, uncaught.
        if (getInstance().getString("key_language").equals("1") || (getInstance().getString("key_language").equals("0") && TaxApplication.getAppContext().getResources().getConfiguration().locale.getLanguage().contains("ru")))
            navigation = Integer.parseInt(mSettings.getString( context.getString(R.string.key_navigation), "0" ));
        else
            navigation = Integer.parseInt(mSettings.getString( context.getString(R.string.key_navigation), "1" ));

        NavigationParameters params = new NavigationParameters();

        // Each known index maps to an intent action and a target package for NavigationAppManager.
        // Index 1, the default when the language check fails, has no case and goes to the default
        // branch together with any unknown index.
        switch(navigation)

        {
            case 0:
                params.setAction("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP");
                params.setPackage("ru.yandex.yandexnavi");
                break;
            case 2:
                params.setAction("com.foryou.intent.action.navigation");
                params.setPackage("com.navitel");
                break;
            case 3:
                params.setAction("android.intent.action.VIEW");
                params.setPackage("com.waze");
                break;
            case 4:
                params.setAction("ru.yandex.yandexmaps.action.BUILD_ROUTE_ON_MAP");
                params.setPackage("ru.yandex.yandexmaps");
                break;
            case 5:
                params.setAction("android.intent.action.MAIN");
                params.setPackage("cityguide.probki.net");
                break;
            case 6:
                params.setAction("android.intent.action.MAIN");
                params.setPackage("net.probki.geonet");
                break;
            case 7:
                params.setAction("android.intent.action.MAIN");
                params.setPackage("com.cdcom.naviapps.progorod");
                break;
            case 8:
                params.setAction("android.intent.action.VIEW");
                params.setPackage("net.osmand");
                break;
            case 9:
                params.setAction("android.intent.action.MAIN");
                params.setPackage("net.osmand.plus");
                break;
            case 10:
                params.setAction("android.intent.action.MAIN");
                params.setPackage("net.probki.bgeo");
                break;
            case 11:
                params.setAction("android.intent.action.MAIN");
                params.setPackage("ru.dublgis.dgismobile");
                break;
            case 12:
                params.setAction("android.intent.action.MAIN");
                params.setPackage("com.sygic.aura");
                break;
            case 13:
                params.setAction("android.intent.action.MAIN");
                params.setPackage("com.nng.igo.primong.igoworld");
                break;
            case 14:
                params.setAction("android.intent.action.MAIN");
                params.setPackage("com.mapswithme.maps.pro");
                break;
            case 15:
                params.setAction("android.intent.action.MAIN");
                params.setPackage("com.here.app.maps");
                break;
            case 16:
                params.setAction("android.intent.action.MAIN");
                params.setPackage("com.tomtom.gplay.navapp");
                break;
            case 17:
                params.setAction("android.intent.action.MAIN");
                params.setPackage("com.navikey.seven_ways");
                break;
            case 18:
                params.setAction("android.intent.action.MAIN");
                params.setPackage("com.mapfactor.navigator");
                break;
            default:
                params.setAction("android.intent.action.VIEW");
                params.setPackage("com.google.android.apps.maps");
                break;
        }

        return params;
    }

    /**
     * Lazy holder idiom: the JVM initialises this class on the first getInstance call, so the
     * manager is built once and only when first needed, even across threads.
     */
    private static class SingletonHolder {
        public static final SettingsManager instance = new SettingsManager();
    }
}
