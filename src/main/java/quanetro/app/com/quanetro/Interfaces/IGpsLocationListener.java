package quanetro.app.com.quanetro.Interfaces;

import android.location.Location;

public interface IGpsLocationListener {
    void onLocationChanged(Location location);
    /**
     * Receives the GPS enable state as an int status code.
     */
    void onGpsEnable(int status);
}
