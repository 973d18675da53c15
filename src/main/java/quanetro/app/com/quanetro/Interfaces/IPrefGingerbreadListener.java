/*
 * Host callback that GingerbreadPrefsFragment calls to start setting or changing the password.
 */
package quanetro.app.com.quanetro.Interfaces;

public interface IPrefGingerbreadListener {
    void trySetOrChangePassword();
}
