/*
 * Opens the navigation app named by the given parameters. If its package is absent, it opens the
 * store listing for that package through a market URI; otherwise it starts the package's launcher
 * activity. If the package has no launcher activity, it sends the navigation's own action instead.
 * Every launch goes through startActivity, which adds the new-task flag first.
 */
package quanetro.app.com.quanetro.Utilities.Managers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import quanetro.app.com.quanetro.Utilities.Managers.Interfaces.IAppManager;
import quanetro.app.com.quanetro.Utilities.Types.NavigationParameters;

public class NavigationAppManager implements IAppManager {

    private final Context mContext;
    private final NavigationParameters mNavigation;

    public NavigationAppManager(Context context, NavigationParameters navigation) {
        mContext = context;
        mNavigation = navigation;
    }

    @Override
    public void openApp() {
        // Any failure, such as no activity able to handle the market URI, is printed and
        // swallowed, so a failed launch does nothing visible to the caller.
        try {
            // Built up front but used only when the installed package has no launcher activity.
            Intent intent = new Intent(mNavigation.getAction());
            intent.setPackage(mNavigation.getPackage());
            if (!isPackageInstalled(mNavigation.getPackage())) {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse("market://details?id=" + mNavigation.getPackage()));
                startActivity(marketIntent);
            }  else {
                Intent i = mContext.getPackageManager().getLaunchIntentForPackage(mNavigation.getPackage());
                // getLaunchIntentForPackage returns null when the package has no launcher
                // activity; fall back to the navigation's own action limited to the package.
                if (i == null) {
                    startActivity(intent);
                } else {
                    startActivity(i);
                }            }
        }catch (Exception e)
        {e.printStackTrace();}
    }

    public void startActivity(Intent intent)
    {
        // Android requires this flag when an activity is started from a context that is not an
        // Activity, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public boolean isPackageInstalled(String packageName) {
        PackageManager pm = mContext.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed; the
            // catch turns that into false.
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {e.printStackTrace();
            return false;
        }
    }
}
