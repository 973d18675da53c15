package quanetro.app.com.quanetro;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * LocationManager as a device has it for this app (target SDK 28): GpsStatus listeners are
 * accepted and removed. Robolectric refuses them above API 30 whatever the target.
 * robolectric.properties installs it for every test.
 */
@Implements(LocationManager.class)
public class ShadowTarget28LocationManager extends ShadowLocationManager {
    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
    }
}
