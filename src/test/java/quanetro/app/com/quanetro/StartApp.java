package quanetro.app.com.quanetro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import quanetro.app.com.quanetro.Service.MyIntentService;

/**
 * Starts the app in its host, as the README shows: Robolectric creates TaxApplication from the
 * manifest and launches the launcher activity; the dispatch requests the menu started run as the
 * system would run them, and this prints the buttons the main menu shows and the screens it opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TaxApplication.class)
public class StartApp {

    @Test
    public void start() {
        ActivityController<ActionActivity> controller = Robolectric.buildActivity(ActionActivity.class).setup();
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (MyIntentService.class.getName().equals(service.getComponent().getClassName()))
                Robolectric.buildIntentService(MyIntentService.class, service).create().handleIntent().destroy();
        }
        ActionActivity menu = controller.pause().resume().get();
        System.out.println(menu.getString(R.string.app_name) + " main menu:");
        print(menu.findViewById(android.R.id.content));
        Intent opened;
        while ((opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            String message = opened.getStringExtra("message");
            System.out.println("opened " + (opened.getComponent() != null
                    ? opened.getComponent().getShortClassName() : opened.getAction())
                    + (message != null ? ": " + message : ""));
        }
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
