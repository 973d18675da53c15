/*
 * Contract for checking whether a package is installed and opening an app.
 */
package quanetro.app.com.quanetro.Utilities.Managers.Interfaces;

public interface IAppManager {
	boolean isPackageInstalled(String packageName);
	void openApp();
}
