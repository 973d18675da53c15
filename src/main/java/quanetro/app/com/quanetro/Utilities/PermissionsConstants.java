/*
 * Holds distinct integer request codes, one per permission group, so that a permission result can
 * be matched to the request that asked for it.
 */
package quanetro.app.com.quanetro.Utilities;

public final class PermissionsConstants {
    public final static int MY_PERMISSIONS_REQUEST_GPS = 9001;
    public final static int MY_PERMISSIONS_REQUEST_CAMERA = 9002;
    public final static int MY_PERMISSIONS_REQUEST_ACCOUNTS_FOR_FEEDBACK = 9003;
    public final static int MY_PERMISSIONS_REQUEST_STORAGE = 9004;
}
