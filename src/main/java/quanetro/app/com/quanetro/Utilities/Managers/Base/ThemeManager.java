/*
 * Restarts activities so that a newly chosen theme takes effect, and applies the theme from
 * settings to an activity. onActivityCreateSetTheme must run before the activity creates its
 * views, because setTheme affects only views inflated afterwards.
 */
package quanetro.app.com.quanetro.Utilities.Managers.Base;

import android.app.Activity;
import android.content.Intent;

import quanetro.app.com.quanetro.ActionActivity;
import quanetro.app.com.quanetro.Utilities.Managers.SettingsManager;

public class ThemeManager{		
	/**
	 * Restarts the action screen
	 */
	public static void restartActivityWithNewTheme(ActionActivity activity) {
		// A caller whose static type is ActionActivity gets this overload. The restart carries
		// only a boolean extra under an empty key and drops the old intent's extras.
		activity.finish();
		Intent i = new Intent(activity, ActionActivity.class);
		i.putExtra("", true);
		activity.startActivity(i);
	}
	
	/**
	 * Restarts current Activity
	 */
	public static void restartActivityWithNewTheme(Activity mActivity) {
		    // The current activity finishes first, then a new one of the same class starts.
		    mActivity.finish();
		    Class<?> sameActivityClass = mActivity.getClass();		 
		    Intent i = new Intent(mActivity, sameActivityClass);
		    // Copying the extras gives the restarted screen the same input; the old intent's
		    // action and data are not copied.
		    if(mActivity.getIntent().getExtras() != null)
		    	i.putExtras(mActivity.getIntent().getExtras());
		    mActivity.startActivity(i);
		}
		 
	/**
	 * Applies the theme selected in the settings
	 */
	public static void onActivityCreateSetTheme(Activity mActivity) {
	    mActivity.setTheme(SettingsManager.getInstance().getCurrentTheme());    
	}
}
