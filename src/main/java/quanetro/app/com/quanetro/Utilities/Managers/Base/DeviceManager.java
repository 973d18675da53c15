/*
 * Gathers device and app facts for the rest of the app: a persistent identifier taken from the
 * account preferences, the most accurate last known location across all providers, the package
 * version code and name, the Wi-Fi MAC address, a manufacturer, model and OS release string, a
 * matching account email and the default language. Each instance only reads the application
 * context when it is constructed and keeps no other state, so its methods can be called in any
 * order. Failed version lookups return -1 or an empty string instead of throwing.
 */
package quanetro.app.com.quanetro.Utilities.Managers.Base;

import android.Manifest;
import android.accounts.Account;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Patterns;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import quanetro.app.com.quanetro.TaxApplication;

public class DeviceManager {
	
	private final Context mContext;
	
	public DeviceManager() 
	{
		mContext = TaxApplication.getAppContext();
	}
	
	public String getUniqueIdentifier() {
		return AccountManager.getInstance().getUniqueIdentifier();
	}
	
	/**
	 * Keeps the last known fix with the smallest accuracy radius, for example 10 m over 30 m, or
	 * returns null when no provider has one. A strictly better value is needed to replace the
	 * current best, so on a tie the provider checked first, which is later in the list, wins. If
	 * neither location permission is granted, it returns null at the first provider. An exception
	 * from one provider is ignored, so the remaining providers are still tried.
	 */
	public Location getLastKnownCoordinates() {	
		LocationManager locManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = locManager.getAllProviders();
		Location bestLocation = null;
		for (int i=providers.size()-1; i>=0; i--) {
			
    		String provider = providers.get(i);

    	    if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED 
    	    		|| ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
    	    	try{
    	    		Location location = locManager.getLastKnownLocation(provider);
            		if(location != null) 
            			if(bestLocation == null || bestLocation.getAccuracy() > location.getAccuracy())
            				bestLocation = location;
    	    	} catch(Exception e) { }
        	}
    	    else
    	    	return null;
        }
		return bestLocation;
	}
	
    public int getVersionCode(){
        int versionCode;
        try
        {
            versionCode = mContext.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException ex)
        {
            ex.printStackTrace();
            // -1 marks a failed lookup, since the package name comes from this app's own context.
            versionCode = -1;
        }
        return versionCode;
    }
    
    public String getVersionName(){
    	String versionName;
    	try
    	{
        	versionName = mContext.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;        	
    	}
    	catch (PackageManager.NameNotFoundException ex)
    	{
    		ex.printStackTrace();
        	versionName = "";
    	}
        return versionName;
    }
    
    public String getMacAddress(){
        WifiManager wifiMan = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        return wifiInf.getMacAddress();
    }
    
    public String getPackageName(){
    	return mContext.getApplicationContext().getPackageName();
    }
    
    /**
     * Example: manufacturer "acme", model "X1", release "9" gives "Acme_X1_9".
     */
    public String getDeviceInfo(){
	   StringBuilder deviseInfo = new StringBuilder();
	   deviseInfo.append(getDeviceName());
	   deviseInfo.append("_")
	  	.append(Build.VERSION.RELEASE);
	
	   return deviseInfo.toString();
	}
    
    private String getDeviceName() {
  	  String manufacturer = Build.MANUFACTURER;
  	  String model = Build.MODEL;
  	  // The check is case-sensitive. When the model already starts with the manufacturer, only the
  	  // model is used, with its spaces turned into underscores. In the other branch, spaces in the
  	  // model are kept.
  	  if (model.startsWith(manufacturer)) {
  	    return capitalize(model).replace(" ", "_");
  	  } else {
  	    return capitalize(manufacturer) + "_" + model;
  	  }
  	}

    /**
     * Uppercases only the first character; null or empty input gives "".
     */
    private String capitalize(String s) {
  	  if (s != null && s.length() != 0) {
  	    char first = s.charAt(0);
  	    if (Character.isUpperCase(first)) {
  	      return s;
  	    } else {
  	      return Character.toUpperCase(first) + s.substring(1);
  	    }
  	  } else {
  	    return "";
  	  }
  	}
    
    @TargetApi(Build.VERSION_CODES.FROYO)
    public String getUserEmail() {
        // Returns the first account of one fixed type whose name matches the email pattern. It
        // returns null when no account name matches, and on SDK 7 or lower.
        String possibleEmail = null;

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1){
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            android.accounts.AccountManager accManager = android.accounts.AccountManager.get(mContext);
            Account[] accounts = accManager.getAccountsByType("com.google");
            if (accounts != null) {
                for (Account account : accounts) {
                    if (emailPattern.matcher(account.name).matches()) {
                        possibleEmail = account.name;
                        break;
                    }
                }
            }
            return possibleEmail;
        }
        else return null;
    }
    
    public String getLanguage(){
    	// This is the process default locale's language code, for example "en", and not the app's
    	// language setting.
    	return Locale.getDefault().getLanguage();
    }
}
