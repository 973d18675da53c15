/*
 * Keeps one app-wide shift id in the default shared preferences. A single lazily built instance
 * caches the id: getCurrentShift loads it, or creates and stores a random UUID, isShiftExist
 * re-reads storage, and closeShift deletes it so that the next getCurrentShift starts a new shift.
 */
package quanetro.app.com.quanetro.Utilities.Managers.Trip;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

import quanetro.app.com.quanetro.R;
import quanetro.app.com.quanetro.TaxApplication;

public final class ShiftManager {

	private final SharedPreferences mSettings;
	private String currentShift;
	private final Context mContext;
	
	private static class SingletonHolder {
		public static final ShiftManager instance = new ShiftManager();
	}

	private ShiftManager() {
		this.mSettings = PreferenceManager
				.getDefaultSharedPreferences(TaxApplication.getAppContext());
		this.mContext = TaxApplication.getAppContext();
	}

	public static ShiftManager getInstance() {
		return SingletonHolder.instance;
	}

	public synchronized String getCurrentShift() {
		if (currentShift == null) {
			currentShift = mSettings.getString(
					mContext.getString(R.string.shift_shift), null);
			// With no stored shift yet, a new UUID is written with commit, which saves
			// synchronously before the id is returned.
			if (currentShift == null) {
				currentShift = UUID.randomUUID().toString();
				SharedPreferences.Editor editor = mSettings.edit();
				editor.putString(mContext.getString(R.string.shift_shift),
						currentShift);
				editor.commit();
			}
		}
		return currentShift;
	}

	public synchronized boolean isShiftExist() {
		// Refreshes the cache from storage, so a missing stored value also clears it.
		currentShift = mSettings.getString(
				mContext.getString(R.string.shift_shift), null);
		return currentShift != null;
	}

	public synchronized void closeShift() {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.remove(mContext.getString(R.string.shift_shift));
		editor.commit();
		currentShift = null;
	}
}
