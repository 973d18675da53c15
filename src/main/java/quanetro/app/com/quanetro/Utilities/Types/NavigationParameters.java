/*
 * A holder for an action string and a package name, each with a plain getter and setter and null
 * until set.
 */
package quanetro.app.com.quanetro.Utilities.Types;

public class NavigationParameters {
    private String mAction;
    private String mPackage;
    public String getAction() {
        return mAction;
    }

    public void setAction(String action) {
        this.mAction = action;
    }

    public String getPackage() {
        return mPackage;
    }

    public void setPackage(String _package) {
        this.mPackage = _package;
    }


}
