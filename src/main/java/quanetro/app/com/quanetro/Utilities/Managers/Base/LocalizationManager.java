/*
 * Picks the app locale from the language preference and applies it to the application resources.
 * The preference holds a number stored as a string: 0 follows the device locale, 1 forces Russian
 * and 2 forces English.
 */
package quanetro.app.com.quanetro.Utilities.Managers.Base;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

import org.acra.ACRA;

import quanetro.app.com.quanetro.R;
import quanetro.app.com.quanetro.TaxApplication;
import quanetro.app.com.quanetro.Utilities.Managers.SettingsManager;

public class LocalizationManager {

	//Belorus, Russian and Ukrainian 
	private final static Locale rusLocale = new Locale("ru", "RU");
	
	/**
	 * With setting 0, devices in the UA or BY country map to ru_RU. A value that is not a number
	 * falls back to the device default and is reported silently through ACRA. Any other number,
	 * for example 3, returns null.
	 */
	public static Locale getLocale() {
		Locale locale = null;
		try {
		final String currentLanguage = SettingsManager.getInstance().getSharedPreferences().getString(
				TaxApplication.getAppContext().getResources().getString(R.string.key_language), "0");
		switch (Integer.parseInt(currentLanguage)) {
		case 0 : locale = Locale.getDefault();
				 Log.d("locale", locale.getCountry());
				 	if(locale.getCountry().contains("UA") || locale.getCountry().contains("BY"))
						locale = rusLocale;
					break;
		case 1 : locale = rusLocale;
					break;
		case 2 : locale = Locale.ENGLISH;
					break;
		}
		} catch(NumberFormatException e) {
			e.printStackTrace();
			locale = Locale.getDefault();
			ACRA.getErrorReporter().handleSilentException(e);
		}
		return locale;
	}
	
	public static void setLocalization() {
		try {
		Resources res = TaxApplication.getAppContext().getResources();
		// Change locale settings in the app.
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		Locale locale = getLocale();
		// The configuration is changed only below Android N; on N and later the locale is computed
		// but nothing is applied.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
			conf.locale = locale;
			res.updateConfiguration(conf, dm);
		}
		} catch (Exception e) {
			e.printStackTrace();
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}	
}
