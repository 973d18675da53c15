/*
 * Tracks the GPS provider through one shared instance: setGpsMonitoring(true) registers it as a
 * location and GPS status listener, and false unregisters it. Each fix is passed to the single
 * registered IGpsLocationListener and copied into public static fields for coordinates, speed,
 * bearing and the mock flag, which other code reads directly. Satellite status events count the
 * satellites used in the fix and report the larger of this count and the previous one to the same
 * listener. A non-null mLocManager means updates are registered, and the synchronized methods keep
 * starting, stopping and the callbacks from overlapping.
 */
package quanetro.app.com.quanetro.Utilities.Managers.Base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import org.acra.ACRA;

import quanetro.app.com.quanetro.Interfaces.IGpsLocationListener;
import quanetro.app.com.quanetro.R;
import quanetro.app.com.quanetro.TaxApplication;

public class GpsManager implements LocationListener, GpsStatus.Listener {
	
	/**
	 * Speed and direction stay -1 until a fix that carries them arrives; later fixes without them
	 * leave the last values in place rather than resetting them.
	 */
	public static double latitude, longitude;
	public static float direction = -1;
	public static float speed = -1;	
	public static boolean ismock = false;
	
	private final Context mContext;
	private LocationManager mLocManager;
	private IGpsLocationListener mListener;
	
	/**
	 * The satellite count from the previous status event, used to smooth a drop over one event.
	 */
	private int mLastFix = 0;
	
	private GpsManager() 
	{
		mContext = TaxApplication.getAppContext();
	}
	
	public static GpsManager getInstance()
	{
		return SingletonHolder.instance;
	}
	
	/**
	 * Starting is a no-op while already registered. Updates request a 1 s minimum interval and no
	 * minimum distance, and only when fine location is granted; without it a later start tries
	 * again.
	 */
	public synchronized void setGpsMonitoring(boolean monitor) {
		if(monitor) {
			if(mLocManager == null)
				try {
					mLocManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
					if(ContextCompat.checkSelfPermission(TaxApplication.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
						mLocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
						mLocManager.addGpsStatusListener(this);
					} else
						mLocManager = null;
				} catch (Exception e){
					mLocManager = null;
					e.printStackTrace();
					ACRA.getErrorReporter().handleSilentException(e);
					Toast.makeText(mContext, R.string.dialog_gps_not_found_message, Toast.LENGTH_SHORT).show();
				}
		}
		else {
			if (mLocManager != null) {				
			    // Updates are removed only while a location permission is granted, but the manager
			    // is cleared in either case, so a later start registers again.
			    if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED 
			    		|| ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
			    	mLocManager.removeUpdates(this);
			    	mLocManager.removeGpsStatusListener(this);
					mLocManager = null;
			    }
			    else
			    	mLocManager = null;
			}
		}
	}
	
	public void setGpsListener(IGpsLocationListener listener) {
		// Writes through getInstance, which is the same object as this one. It replaces any
		// earlier listener; null stops forwarding. Unlike the other methods, it is not
		// synchronized.
		getInstance().mListener = listener;
	}
	
    public synchronized void onLocationChanged(Location location) {
    	// The listener is called before the static fields change, so inside its callback they
    	// still hold the previous fix.
    	if (mListener != null)
    		mListener.onLocationChanged(location);
        if(location.hasSpeed())
        	speed = location.getSpeed();
        if(location.hasBearing())
        	direction = location.getBearing();
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        // isFromMockProvider exists from API 18; on older devices ismock stays false.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        	ismock = location.isFromMockProvider();
    }

    /**
     * Provider enable, disable and status callbacks are ignored.
     */
    public void onProviderDisabled(String provider) 
    {}

    public void onProviderEnabled(String provider) 
    {}

    public void onStatusChanged(String provider, int status, Bundle extras)
    {}
    
/*
 * Reports the number of satellites used in the fix
 * */
    public synchronized void onGpsStatusChanged(int action) {
    	switch (action) {
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
            	if (mLocManager != null) {
    				if(ContextCompat.checkSelfPermission(TaxApplication.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            		{ 
            			// Passing null makes the location manager allocate a new status object on
            			// each event.
            			GpsStatus status = mLocManager.getGpsStatus(null);
            			Iterable<GpsSatellite> sats = status.getSatellites();
            			int fix = 0;
						for (GpsSatellite gpsSatellite : sats) {
	            			if (gpsSatellite.usedInFix()) 
	            				fix++;
	            		}
						// Example: with a previous count of 7 and a current count of 5, 7 is
						// reported; if the next event also counts 5, then 5 is reported. A drop
						// therefore shows up only after two lower counts in a row.
						int maxFix = Math.max(fix, mLastFix);
						mLastFix = fix;
	            		
						if (mListener != null)
							mListener.onGpsEnable(maxFix);
    				}
            	}
            	break;
    	}
    }
    
    private static class SingletonHolder 
	{
		public static final GpsManager instance = new GpsManager();
	}
}
