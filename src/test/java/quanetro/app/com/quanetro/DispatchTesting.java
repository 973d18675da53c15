package quanetro.app.com.quanetro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import DataBase.DatabaseHelperFactory;
import dispatch.DispatchServer;
import DataBase.FeedbackModelDAO;
import DataBase.Models.FeedbackModel;
import quanetro.app.com.quanetro.Service.MyIntentService;
import quanetro.app.com.quanetro.Utilities.Managers.Base.AccountManager;
import quanetro.app.com.quanetro.Utilities.Managers.SettingsManager;

/**
 * The host's part for the dispatch tests: runs the intents the app starts through the real
 * MyIntentService and opens the screens it starts, plays the browser and web view that load the
 * server's pages, and resets MyIntentService's process-wide state between tests.
 */
final class DispatchTesting {

    private DispatchTesting() {}

    static String guid() {
        return AccountManager.getInstance().getUniqueIdentifier();
    }

    static String api() {
        return "http://127.0.0.1:" + TestTaxApplication.server.port() + DispatchServer.API;
    }

    static SettingsManager settings() {
        return SettingsManager.getInstance();
    }

    static FeedbackModelDAO feedbacks() throws Exception {
        return DatabaseHelperFactory.getHelper().getFeedBackModelDAO();
    }

    private static final List<ActionActivity> menus = new ArrayList<>();

    /** The main menu on a fresh start; its state timer is stopped when the test ends. */
    static ActivityController<ActionActivity> menu() {
        ActivityController<ActionActivity> controller = Robolectric.buildActivity(ActionActivity.class).setup();
        menus.add(controller.get());
        return controller;
    }

    /** Runs every queued MyIntentService intent as the system would; returns their actions. */
    static List<String> runServices() {
        List<String> actions = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (MyIntentService.class.getName().equals(intent.getComponent().getClassName())) {
                actions.add(intent.getAction());
                Robolectric.buildIntentService(MyIntentService.class, intent).create().handleIntent().destroy();
            }
        }
        return actions;
    }

    /** Activities started and not yet taken by a test, oldest first. */
    private static final List<Intent> startedActivities = new ArrayList<>();

    /** The latest started activity of the given class. */
    static Intent started(Class<?> cls) {
        return started(i -> i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName()), cls.getSimpleName());
    }

    /** The address of the latest page handed to the browser. */
    static String browsed() {
        return started(i -> Intent.ACTION_VIEW.equals(i.getAction()), "browser").getDataString();
    }

    private static Intent started(Predicate<Intent> wanted, String name) {
        int end = startedActivities.size();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            startedActivities.add(end, intent);
        for (int i = startedActivities.size() - 1; i >= 0; i--) {
            if (wanted.test(startedActivities.get(i)))
                return startedActivities.remove(i);
        }
        throw new AssertionError(name + " was not started");
    }

    static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls, started(cls)).setup().get();
    }

    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Loads a server page as the browser or web view would. */
    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    /** Registers this device as the browser opened by the menu's Register button would. */
    static void register() throws Exception {
        get(api() + "registration?guid=" + guid());
    }

    /** Points MyIntentService at another server for one test; returns the address it used. */
    static String useServer(String url) throws Exception {
        Field field = MyIntentService.class.getDeclaredField("cc_url");
        field.setAccessible(true);
        String old = (String) field.get(null);
        field.set(null, url);
        return old;
    }

    /** Every text shown under a view, the snackbars' included. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown())
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** A GPS fix, as the location manager hands it to its listeners. */
    static void fix(Location location) {
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void reset() throws Exception {
        for (ActionActivity menu : menus)
            menu.stoptimer();
        menus.clear();
        startedActivities.clear();
        if (MyIntentService.timer != null)
            MyIntentService.timer.cancel();
        MyIntentService.timer = null;
        MyIntentService.timerstarted = false;
        MyIntentService.lastcheckstate = 0;
        MyIntentService.gpsenabled = false;
        MyIntentService.busystate = -1;
        MyIntentService.tripactive = -1;
        for (FeedbackModel feedback : feedbacks().getAllFeedBacks())
            feedbacks().deleteFeedBack(feedback);
    }
}
