/*
 * Reads the user's profile values from the app's default shared preferences, each under a key
 * taken from a string resource, and returns an empty string when a key is absent. One instance
 * holds the application context and those preferences, and it is built by a holder class the first
 * time getInstance is called. The unique identifier is created as a random UUID on its first read
 * and stored, so later reads return the same value. The photo is kept as Base64 text and decoded
 * into a bitmap on each call.
 */
package quanetro.app.com.quanetro.Utilities.Managers.Base;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import java.util.UUID;

import quanetro.app.com.quanetro.R;
import quanetro.app.com.quanetro.TaxApplication;

public class AccountManager {
	
	private static final String EMPTY_STRING = "";
	
	private final SharedPreferences mSettings;
	private final Context mContext;

	/**
	 * Private, so the holder class makes the only instance; the application context must already
	 * be available when getInstance is first called.
	 */
	private AccountManager() 
	{
		mContext = TaxApplication.getAppContext();
		mSettings = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
	}
	
	public static AccountManager getInstance()
	{
		return SingletonHolder.instance;
	}
	
	/**
	 * True only when both name and license are empty; a stored value for either one counts as an
	 * account.
	 */
	public boolean isAccountEmpty() {
		return (TextUtils.isEmpty(getName()) && TextUtils.isEmpty(getLicense()));
	}
	
	/**
	 * Checks the stored value without creating one, unlike getUniqueIdentifier, which generates
	 * and saves an identifier as a side effect.
	 */
	public boolean isUniqueIdentifierEmpty() {
		return EMPTY_STRING.equals(mSettings.getString(mContext.getString(R.string.key_identifier), EMPTY_STRING));
	}
	
	public String getUniqueIdentifier() {
		String identifier = mSettings.getString(mContext.getString(R.string.key_identifier), EMPTY_STRING);
		if (EMPTY_STRING.equals(identifier)) {
			identifier = UUID.randomUUID().toString();
			SharedPreferences.Editor editor = mSettings.edit();
			editor.putString(mContext.getString(R.string.key_identifier), identifier);
			// commit writes synchronously, so the new identifier is persisted before it is
			// returned and later reads see the same value.
			editor.commit();
		}
		return identifier;
	}
	
	public String getName() {
		return mSettings.getString(mContext.getString(R.string.key_name), EMPTY_STRING);
	}
	
	public String getCarName() {
		return mSettings.getString(mContext.getString(R.string.key_car), EMPTY_STRING);
	}
	
	public String getCarNumber() {
		return mSettings.getString(mContext.getString(R.string.key_car_number), EMPTY_STRING);
	}
	
	public String getTelephone() {
		return mSettings.getString(mContext.getString(R.string.key_phone), EMPTY_STRING);
	}
	
	public String getLicense() {
		return mSettings.getString(mContext.getString(R.string.key_license), EMPTY_STRING);
	}
	
	public Bitmap getPhoto() {
		// Returns null when the key is missing, when the stored text is empty, when decoding gives
		// no bytes, or when the bytes are not a decodable image.
		String encode = mSettings.getString(mContext.getString(R.string.key_photo), null);
		if (encode != null) {
			if (!TextUtils.isEmpty(encode)) {
				byte[] encodeByte = Base64.decode(encode, Base64.DEFAULT);      
				if ((encodeByte != null) && (encodeByte.length > 0)) {
					return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
				}
			}
		}
		return null;
	}
	
	private static class SingletonHolder 
	{
		/**
		 * Created on first access to the holder, which happens only inside getInstance.
		 */
		public static final AccountManager instance = new AccountManager();
	}
}
