/*
 * Drives the trip screen end to end under Robolectric, from the tariff menu to the result screen,
 * the overlay widget and the start sound. Each test builds activities, takes the service intents
 * they queue, runs those intents through a real TaxService or SoundService, and hands the
 * service's binder back to the screen. The fields trip, service and fix are the state one test
 * shares with the helpers. openTrip and bindAndResume keep a fixed order: create and start the
 * screen, run the service it started, register the binder, and only then resume. drive turns
 * kilometres and speeds into a chain of GPS fixes.
 */
package quanetro.app.com.quanetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import DataBase.DatabaseHelperFactory;
import DataBase.Models.ServiceModel;
import DataBase.ServiceModelDAO;
import quanetro.app.com.quanetro.Fragments.MainTripFragment;
import quanetro.app.com.quanetro.Service.SoundService;
import quanetro.app.com.quanetro.Service.TaxService;
import quanetro.app.com.quanetro.Utilities.Managers.Base.GpsManager;
import quanetro.app.com.quanetro.Utilities.TripInfoMessage;
import quanetro.app.com.quanetro.Utilities.Types.TaxServicesCommands;
import quanetro.app.com.quanetro.Utilities.Widget.TaxWidget;

/**
 * The trip screen at work, through the real TripActivity, MainTripFragment and TaxService.
 * Robolectric runs no started service by itself: the test takes the started intent and runs it
 * through the real service, and hands the service's binder to the screen's bindService. GPS fixes
 * go to GpsManager as the LocationManager hands them on (Robolectric's LocationManager refuses the
 * GpsStatus listener above API 30); the 1-second timer is the service's own.
 */
@RunWith(RobolectricTestRunner.class)
public class TripTest {

    /**
     * drive divides kilometres by this to get a longitude step, e.g. 1 km becomes 1 / 111.319491 ≈
     * 0.008983 degrees at latitude 0.
     */
    private static final double KM_PER_DEGREE = 111.319491; // along the equator
    private Application app;
    /**
     * Set by openTrip or by the test itself, and read by almost every helper, so it must be built
     * before any of them runs.
     */
    private ActivityController<TripActivity> trip;
    /**
     * Set only in bindAndResume, so it stays null in tests that never run TaxService through it.
     */
    private ServiceController<TaxService> service;
    /**
     * Last fix sent by drive; null means the next fix is the first of the track. JUnit makes a new
     * instance for each test, so every test starts a fresh track.
     */
    private Location fix;

    @Before
    public void setUp() throws Exception {
        // Robolectric's application: strings, preferences and the shadow lists of started and
        // stopped services and activities all go through it.
        app = RuntimeEnvironment.getApplication();
        // The null target in set works because the field is static, so its value is shared and is
        // cleared here before every test.
        Field widget = TaxWidget.class.getDeclaredField("mInstance");
        widget.setAccessible(true);
        widget.set(null, null); // the widget singleton is rebuilt on this test's settings
    }

    @After
    public void tearDown() {
        // Null in tests that stop before a service is bound or that use no TaxService at all.
        if (service != null)
            service.destroy(); // stops the 1-second timer
    }

    /**
     * Follows the whole path from the menu: the Start button opens the tariff list, the distance
     * row opens TripActivity with its tariff id, and that id must reach both the TaxService start
     * intent and the trip info.
     */
    @Test
    public void startChoosesTariffAndRunsTheMeterWithProgressUntilFirstUpdate() throws Exception {
        ActionActivity menu = Robolectric.buildActivity(ActionActivity.class).setup().get();
        menu.findViewById(R.id.BtStart).performClick();
        Intent select = shadowOf(menu).getNextStartedActivity();
        assertEquals(SelectTripTypeActivity.class.getName(), select.getComponent().getClassName());

        SelectTripTypeActivity list = Robolectric.buildActivity(SelectTripTypeActivity.class, select).setup().get();
        View row = rowNamed((ViewGroup) list.findViewById(R.id.selectTripTariffList), app.getString(R.string.tariff_distance));
        row.performClick();
        Intent tripIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(TripActivity.class.getName(), tripIntent.getComponent().getClassName());
        // Read here so the same value can be compared with the service intent and with the trip
        // info later.
        int tariffId = tripIntent.getIntExtra(TripActivity.TRIP_TARIFF_ID, -1);

        // Only created and started, not resumed, so nothing is bound yet and the cost must still
        // be hidden.
        trip = Robolectric.buildActivity(TripActivity.class, tripIntent).create().start();
        assertFalse(shown(trip.get().findViewById(R.id.lbCost))); // progress until the first update
        Intent started = nextStartedService(TaxService.class);
        assertEquals(TaxServicesCommands.INTENT_START_SERVICE, started.getIntExtra(TaxServicesCommands.INTENT_ACTION, TaxServicesCommands.INTENT_NULL));
        assertEquals(tariffId, started.getIntExtra(TaxServicesCommands.INTENT_TRIP_TYPE_PARAM, -1));
        // bindAndResume idles the main looper after resume, which is enough for the first update
        // to show the content.
        bindAndResume(started);
        assertTrue(shown(trip.get().findViewById(R.id.lbCost)));
        assertEquals(tariffId, info().getTariffId());
        assertEquals(app.getString(R.string.tariff_distance), text(R.id.lbTariff));
    }

    /**
     * With 10 per km and no time charge, one driven kilometre should cost exactly 10.00.
     */
    @Test
    public void meterShowsCostTimeDistanceSatellitesAndSpeedFromFixesAndTimer() throws Exception {
        openTrip(tariffNamed(R.string.tariff_distance)); // 10 per km, nothing per minute
        // First fix: longitude 0 at time 1000000 ms.
        drive(0, 10f);
        // One km east, 1000 / 10 = 100 s later; 10 m/s is 36 km/h.
        drive(1, 10f); // 36 km/h ends the automatic waiting
        // Called straight on the service, since no GpsStatus ever arrives here.
        service.get().onGpsEnable(7); // GpsManager's satellite count (Robolectric feeds no GpsStatus)
        // The labels change only on the service's timer ticks, so the test polls until the cost
        // appears.
        untilNextTicks(() -> "1000".equals(text(R.id.lbCost)));
        assertEquals("1000", text(R.id.lbCost)); // 10.00, the cents drawn smaller
        assertTrue(text(R.id.lbTimeAndDistance).contains("Distance: 1.00"));
        // At least one, not exactly one, because the real timer may tick several times while
        // polling.
        assertTrue(info().getTotalSecTime() >= 1);
        assertEquals("GPS: 7", text(R.id.tvGps));
        assertEquals("36", text(R.id.tvSpeed));
    }

    /**
     * On a tariff with a 100 km/h limit, each toggle changes which part of the distance is counted
     * where.
     */
    @Test
    public void pauseWaitingCountrysideAndHurryUpChangeWhatIsPaid() throws Exception {
        openTrip(tariffNamed(R.string.tariff_distandtime)); // speed limit 100 km/h
        assertTrue(info().isInWaiting()); // automatic waiting at the start
        click(R.id.BtWaiting);
        assertFalse(info().isInWaiting());

        click(R.id.BtPause);
        assertTrue(info().isInPause());
        // The first fix of this test, the start point; the next one is 1 km further on, 100 s
        // later.
        drive(0, 10f);
        drive(1, 10f);
        click(R.id.BtPause);
        assertFalse(info().isInPause());
        // The kilometre driven in pause still counts in the total.
        assertEquals(1f, info().getTotalDistance(), 0.01f);
        assertEquals(0f, info().getPaidDistance(), 0.001f); // nothing paid in pause

        click(R.id.BtCountryside);
        // Another kilometre, from the fix at 1 km, now in countryside mode.
        drive(1, 10f);
        // Paid distance reaches the trip info only through a timer update.
        untilNextTicks(() -> info().getPaidDistance() > 0.99f);
        click(R.id.BtHurryUp); // asks first
        assertFalse(info().isInHurry());
        assertEquals(1f, info().getPaidDistance(), 0.01f);
        assertEquals(1f, info().getCountrysideDistance(), 0.01f);
        // The toggle stays unchecked while the question dialog is open.
        assertFalse(((ToggleButton) trip.get().findViewById(R.id.BtHurryUp)).isChecked());
        dialogButton("QuestionDialogTag", DialogInterface.BUTTON_POSITIVE);
        assertTrue(info().isInHurry());
        assertTrue(((ToggleButton) trip.get().findViewById(R.id.BtHurryUp)).isChecked());

        // 1000 / 40 = 25 s for the kilometre; 40 m/s × 3.6 = 144 km/h, over the 100 km/h limit.
        drive(1, 40f); // 144 km/h
        // Countryside is switched off only after this kilometre, so it counts too: countryside
        // goes from 1 to 2 km.
        click(R.id.BtCountryside);
        assertFalse(info().isInCountryside());
        assertTrue(info().isOverSpeed());
        assertEquals(1f, info().getHurryDistance(), 0.01f);
        assertEquals(2f, info().getCountrysideDistance(), 0.01f);
    }

    /**
     * Service counts and cost follow the dialog buttons: positive adds one, negative removes one,
     * neutral clears that service.
     */
    @Test
    public void serviceDialogAddsRemovesAndDeletesAll() throws Exception {
        // The price is changed in the database before the trip screen is opened.
        ServiceModelDAO services = DatabaseHelperFactory.getHelper().getServiceModelDAO();
        ServiceModel toll = services.getAllServices().get(0);
        toll.setPrice(45.67f); // the other default services cost 100
        services.update(toll);
        // No fixes are sent and waiting is still free, so the cost below comes from services
        // alone.
        openTrip(tariffNamed(R.string.tariff_distance)); // waiting is free for 2 minutes
        service(0, DialogInterface.BUTTON_POSITIVE);
        service(0, DialogInterface.BUTTON_POSITIVE);
        service(1, DialogInterface.BUTTON_POSITIVE);
        // getAdditional holds one count per service, by icon index.
        assertEquals(2, info().getAdditional()[0]);
        // 2 × 45.67 + 1 × 100 = 191.34.
        assertEquals(191.34f, info().getCost(), 0.001f);
        service(0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, info().getAdditional()[0]);
        // One toll removed: 45.67 + 100 = 145.67.
        assertEquals(145.67f, info().getCost(), 0.001f);
        // A second service 1 raises its count to 2, so the delete-all button appears.
        service(1, DialogInterface.BUTTON_POSITIVE);
        service(1, DialogInterface.BUTTON_NEUTRAL); // "delete all", offered from 2 on
        assertEquals(0, info().getAdditional()[1]);
        assertEquals(45.67f, info().getCost(), 0.001f);
        RecyclerView icons = (RecyclerView) trip.get().findViewById(R.id.gvServices);
        // An icon is selected while its service count is above zero: 1 for the toll, 0 for service
        // 1.
        assertTrue(icons.getChildAt(0).findViewById(R.id.imgServiceIcon).isSelected());
        assertFalse(icons.getChildAt(1).findViewById(R.id.imgServiceIcon).isSelected());
    }

    /**
     * Back and Finish open the same question. Continue keeps the trip; confirming stops TaxService
     * and opens the result with the trip's report.
     */
    @Test
    public void finishOrBackAsksThenTheReportOpensTheResult() throws Exception {
        openTrip(tariffNamed(R.string.tariff_distance));
        // idle lets the dialog fragment commit, so dialogButton can find it by tag.
        trip.get().onBackPressed();
        idle();
        dialogButton("QuestionDialogTag", DialogInterface.BUTTON_NEGATIVE); // continue
        assertFalse(trip.get().isFinishing());

        click(R.id.BtFinish);
        dialogButton("QuestionDialogTag", DialogInterface.BUTTON_POSITIVE);
        assertTrue(trip.get().isFinishing());
        assertEquals(TaxService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent result = shadowOf(trip.get()).getNextStartedActivity();
        assertEquals(TripResultActivity.class.getName(), result.getComponent().getClassName());
        // The report is stored under the canonical class name of TripInfoMessage.
        TripInfoMessage report = result.getParcelableExtra(TripInfoMessage.class.getCanonicalName());
        assertEquals(info().getTripId(), report.getTripId());
    }

    /**
     * Finishing while the progress still shows stops the service but opens no result screen.
     */
    @Test
    public void finishBeforeAnyUpdateJustStopsTheService() throws Exception {
        // No bindAndResume, so the screen never gets an update.
        trip = Robolectric.buildActivity(TripActivity.class, tariffNamed(R.string.tariff_distance)).create().start();
        trip.get().onBackPressed(); // while the progress shows
        idle();
        dialogButton("QuestionDialogTag", DialogInterface.BUTTON_POSITIVE);
        assertTrue(trip.get().isFinishing());
        assertEquals(TaxService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(trip.get()).getNextStartedActivity());
    }

    /**
     * The bubble stays detached while the screen is bound and attached while it is not. A tap on
     * it makes TaxService bring the trip screen back with its tariff id.
     */
    @Test
    public void widgetShowsFareWhileNoScreenIsBoundAndATapBringsTheTripBack() throws Exception {
        // Enables the widget and overlay permission before the trip opens.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_widget", true).commit();
        ShadowSettings.setCanDrawOverlays(true);
        // tariffNamed builds a new list screen on every call, so the id is read from its own
        // intent.
        int tariffId = tariffNamed(R.string.tariff_distance).getIntExtra(TripActivity.TRIP_TARIFF_ID, -1);
        openTrip(tariffNamed(R.string.tariff_distance));
        service(0, DialogInterface.BUTTON_POSITIVE); // a fare of 100
        View bubble = bubble();
        // Still bound, so the bubble has no parent window yet.
        assertNull(bubble.getParent());

        trip.pause(); // the screen unbinds
        idle();
        assertNotNull(bubble.getParent());
        TextView fare = (TextView) bubble.findViewById(R.id.tvWidget1);
        // 100.00 drawn with the cents in the string, as on the meter.
        untilNextTicks(() -> "10000".equals(fare.getText().toString()));
        assertEquals("10000", fare.getText().toString());

        long now = SystemClock.uptimeMillis();
        // DOWN and UP at once, with no hold, so the bubble takes this as a tap, not a drag.
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent show = nextStartedService(TaxService.class);
        // Start id 2, since the first start used 1.
        service.withIntent(show).startCommand(0, 2);
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(TripActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        assertEquals(tariffId, back.getIntExtra(TripActivity.TRIP_TARIFF_ID, -1));

        trip.resume(); // binds again
        idle();
        assertNull(bubble.getParent());
    }

    /**
     * The bubble sits at the bottom right, where its offsets are measured from the right and
     * bottom edges.
     */
    @Test
    public void bubbleAtTheBottomRightFollowsTheFingerWhenDragged() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_widget", true)
                .putString(app.getString(R.string.key_widget_place), "RightDown").commit();
        ShadowSettings.setCanDrawOverlays(true);
        TaxWidget.getInstance().setVisible(); // as TaxService does when its last screen unbinds
        View bubble = bubble();
        long now = SystemClock.uptimeMillis();
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Both events carry the same event time, so the hold must pass in real time.
        Thread.sleep(350); // dragging starts after 300 ms of holding
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 130, 140, 0));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) bubble.getLayoutParams();
        // The finger moves 30 right and 40 down, from (100, 100) to (130, 140), and x and y change
        // by the negatives of those.
        assertEquals(-30, params.x); // offsets from the right and bottom edges shrink
        assertEquals(-40, params.y);
    }

    /**
     * Two trip screens each ask for a start sound. One SoundService plays them in turn and makes
     * the second player only when the first completes.
     */
    @Test
    public void startSoundPlaysTheChosenFileThroughSoundServiceOneAfterAnother() throws Exception {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Gives every source a 1000 ms length, so the shadow players can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ServiceController<SoundService> sound = null;
        for (String name : new String[] {"first.mp3", "second.mp3"}) {
            File song = new File(app.getFilesDir(), name);
            // An empty file, so the path exists on disk.
            new FileOutputStream(song).close();
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_start_trip_sound", true)
                    .putString("key_select_start_trip_sound", song.getAbsolutePath()).commit();
            // Only created: that is enough for the screen to ask SoundService for the start sound.
            Robolectric.buildActivity(TripActivity.class, tariffNamed(R.string.tariff_distance)).create();
            Intent request = nextStartedService(SoundService.class);
            // One service instance takes both requests, so the second arrives while the first
            // still plays.
            sound = sound == null ? Robolectric.buildService(SoundService.class, request).create().startCommand(0, 1)
                    : sound.withIntent(request).startCommand(0, 2);
        }
        assertEquals(1, players.size()); // the second sound waits for the first
        assertEquals(DataSource.toDataSource(new File(app.getFilesDir(), "first.mp3").getAbsolutePath()),
                players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // Completion of the first player is what makes the second one.
        players.get(0).invokeCompletionListener();
        assertEquals(2, players.size());
        assertEquals(DataSource.toDataSource(new File(app.getFilesDir(), "second.mp3").getAbsolutePath()),
                players.get(1).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        sound.destroy();
    }

    // --- helpers ---

    /** Creates the trip screen, runs the TaxService it starts and lets the screen bind to it. */
    private void openTrip(Intent tripIntent) {
        // Stops at start so bindAndResume can register the binder before resume binds.
        trip = Robolectric.buildActivity(TripActivity.class, tripIntent).create().start();
        bindAndResume(nextStartedService(TaxService.class));
    }

    /**
     * The service runs the exact intent the screen started, with start id 1. Its binder is
     * registered for TaxService's component before resume, because resume is where the screen
     * binds.
     */
    private void bindAndResume(Intent started) {
        service = Robolectric.buildService(TaxService.class, started).create().startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TaxService.class),
                service.get().onBind(started));
        trip.postCreate(null).resume().visible();
        // Runs the work resume posted, including the first update.
        idle();
    }

    /** Visible up to the trip fragment's view (the progress hides the content). */
    private boolean shown(View view) {
        // Walks from the view up through its parents to the fragment's root, not checking the
        // root, and fails at the first one that is not VISIBLE.
        for (View v = view; v != fragment().getView(); v = (View) v.getParent())
            if (v.getVisibility() != View.VISIBLE)
                return false;
        return true;
    }

    private MainTripFragment fragment() {
        // Looked up by the tag the screen uses when adding it.
        return (MainTripFragment) trip.get().getSupportFragmentManager()
                .findFragmentByTag(MainTripFragment.MAIN_TRIP_FRAGMENT_TAG);
    }

    private TripInfoMessage info() {
        // Fetched on every call, so each assertion sees the latest trip message.
        return fragment().getTripFullInfo();
    }

    private Intent tariffNamed(int name) throws Exception {
        // Clicking the row makes the list start TripActivity; that queued intent, with its tariff
        // id, is returned.
        SelectTripTypeActivity list = Robolectric.buildActivity(SelectTripTypeActivity.class).setup().get();
        rowNamed((ViewGroup) list.findViewById(R.id.selectTripTariffList), app.getString(name)).performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    private static View rowNamed(ViewGroup list, String name) {
        // Rows are matched on the text of lbTripTariffName; a child without that label is skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = (TextView) list.getChildAt(i).findViewById(R.id.lbTripTariffName);
            if (label != null && name.equals(label.getText().toString()))
                return list.getChildAt(i);
        }
        // Fails the test, naming the tariff it could not find.
        throw new AssertionError("no tariff " + name);
    }

    private Intent nextStartedService(Class<?> type) {
        // Each intent read here is taken off the queue, so a skipped intent is gone for later
        // calls too.
        Intent intent; // Robolectric lists bindService intents too; those carry no extras
        while ((intent = shadowOf(app).getNextStartedService()) != null)
            if (type.getName().equals(intent.getComponent().getClassName()) && intent.getExtras() != null)
                return intent;
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** One GPS fix, km further east along the equator, at speed m/s, km / speed seconds later. */
    private void drive(double km, float speed) {
        Location next = new Location(LocationManager.GPS_PROVIDER);
        // At least 1 s between fixes, e.g. drive(0, 10f) after a fix gives round(0) = 0, raised to
        // 1; drive(1, 40f) gives 25.
        long seconds = fix == null ? 0 : Math.max(1, Math.round(km * 1000 / speed));
        next.setLatitude(0);
        next.setLongitude(fix == null ? 0 : fix.getLongitude() + km / KM_PER_DEGREE);
        next.setSpeed(speed);
        // The first fix is at 1000000 ms, and every later one adds seconds × 1000.
        next.setTime(fix == null ? 1000000L : fix.getTime() + seconds * 1000);
        fix = next;
        GpsManager.getInstance().onLocationChanged(next); // as the LocationManager delivers it
    }

    private void click(int id) {
        trip.get().findViewById(id).performClick();
        // Runs whatever the click posted to the main looper.
        idle();
    }

    private String text(int id) {
        return ((TextView) trip.get().findViewById(id)).getText().toString();
    }

    /** Taps service icon number index and answers its dialog with the given button. */
    private void service(int index, int button) {
        RecyclerView icons = (RecyclerView) trip.get().findViewById(R.id.gvServices);
        // Icons are picked by child position in the RecyclerView.
        icons.getChildAt(index).performClick();
        idle();
        // The tap opens the dialog under this tag only after idle.
        dialogButton("AddingServicesDialog", button);
    }

    private void dialogButton(String tag, int button) {
        // Found by tag, so the dialog must already be shown and committed.
        DialogFragment dialog = (DialogFragment) trip.get().getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        idle();
    }

    private View bubble() throws Exception {
        // Read by reflection from the widget singleton; its parent shows whether it is attached to
        // the window.
        Field field = TaxWidget.class.getDeclaredField("fBubble");
        field.setAccessible(true);
        return (View) field.get(TaxWidget.getInstance());
    }

    /** Lets the service's 1-second timer send its updates until the condition holds (5 s at most). */
    private static void untilNextTicks(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 5000 ms without failing, so callers assert the condition afterwards.
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // The sleep lets the service's timer run in real time, and idle then runs the work
            // waiting on the main looper.
            Thread.sleep(50);
            idle();
        }
    }

    private static void idle() {
        // Runs every task that is due on the main looper now.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
