package quanetro.app.com.quanetro;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app in its host, as the README shows: Robolectric creates TaxApplication from the
 * manifest and launches the launcher activity; this prints the buttons the main menu shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TaxApplication.class)
public class StartApp {

    @Test
    public void start() {
        ActionActivity menu = Robolectric.buildActivity(ActionActivity.class).setup().get();
        System.out.println(menu.getString(R.string.app_name) + " main menu:");
        print(menu.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        if (view instanceof Button && view.getVisibility() == View.VISIBLE) {
            System.out.println("  [" + ((Button) view).getText() + "]");
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        }
    }
}
