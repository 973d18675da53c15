package quanetro.app.com.quanetro.Interfaces;

import android.location.Location;

public interface IGpsLocationListener {
    void onLocationChanged(Location location);
    /**
     * Receives the number of satellites used in the fix.
     */
    void onGpsEnable(int satellites);
}
