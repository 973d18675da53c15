package quanetro.app.com.quanetro.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.util.Timer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import DataBase.DatabaseHelperFactory;
import DataBase.Models.TariffModel;
import quanetro.app.com.quanetro.Utilities.Managers.Base.GpsManager;
import quanetro.app.com.quanetro.Utilities.TripInfoMessage;
import quanetro.app.com.quanetro.Utilities.Types.TaxServicesCommands;

/**
 * The pricing rules of TaxService.calculateCost, read from the report (MSG_GET_REPORT_INFO) a
 * bound client gets. Distance comes from GPS fixes handed to GpsManager; the seconds the 1-second timer would
 * count are set directly, with the timer stopped, so that each case is exact (but where the timer's
 * own choice is the rule).
 */
@RunWith(RobolectricTestRunner.class)
public class TaxServiceCostTest {

    private static final double KM_PER_DEGREE = 111.319491; // along the equator
    private ServiceController<TaxService> controller;
    private Messenger service;
    private TripInfoMessage report;
    private Location fix;
    private final Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            report = (TripInfoMessage) msg.obj;
        }
    });

    @After
    public void tearDown() {
        if (controller != null)
            controller.destroy();
    }

    @Test
    public void minimumCostCoversItsIncludedDistanceAndTimeAndUnderAndEachMeterStartsByItself() throws Exception {
        start(tariff(50, 2, 5, true, 10, 6, 0, 0, 0, 0)); // 50 with 2 km and 5 min included
        drive(0, 10);
        drive(1.5, 10);
        seconds("secPaymentTime", 200);
        assertEquals(50f, cost(), 0.01f);
        drive(1.5, 10);
        assertEquals(60f, cost(), 0.01f); // 1 km over, time still inside
        seconds("secPaymentTime", 400);
        assertEquals(70f, cost(), 0.01f); // and 100 s over
    }

    @Test
    public void underOrTheFirstExtraStartsBothMetersFromWhereTheyStand() throws Exception {
        start(tariff(50, 2, 5, false, 10, 6, 0, 0, 0, 0));
        drive(0, 10);
        drive(1, 10);
        seconds("secPaymentTime", 301); // time passes its 5 minutes first, at 1 km
        cost();
        drive(1, 10);
        seconds("secPaymentTime", 361);
        assertEquals(50 + 10 + 6f, cost(), 0.01f); // the km after the first, the minute after 301 s
    }

    @Test
    public void waitingIsPaidBeyondItsFreeMinutesAndFastMovementEndsIt() throws Exception {
        start(tariff(50, 0, 0, true, 10, 0, 6, 2, 0, 0)); // 6 a minute after 2 free minutes
        send(TaxServicesCommands.MSG_SET_WAITING);
        seconds("secWaitingTime", 100);
        assertEquals(50f, cost(), 0.01f);
        seconds("secWaitingTime", 180);
        assertEquals(56f, cost(), 0.01f);
        assertTrue(report.isInWaiting());
        drive(0, 6); // faster than 5.5 m/s
        cost();
        assertFalse(report.isInWaiting());
    }

    @Test
    public void countrysideKilometresAndMinutesAreChargedAtCountryPrices() throws Exception {
        start(tariff(0, 0, 0, true, 10, 6, 0, 0, 20, 12));
        drive(0, 10);
        drive(1, 10);
        send(TaxServicesCommands.MSG_SET_COUNTRYSIDE);
        drive(1, 10);
        seconds("secPaymentTime", 120);
        seconds("secCountrysideTime", 60);
        assertEquals(10 + 20 + 6 + 12f, cost(), 0.01f);
    }

    @Test
    public void overSpeedInHurryUpIsChargedOnTop() throws Exception {
        start(tariff(0, 0, 0, true, 10, 6, 0, 0, 0, 0)); // speed limit 100 km/h
        drive(0, 30);
        drive(1.2, 30); // 108 km/h without hurry-up
        assertEquals(12f, cost(), 0.01f);
        send(TaxServicesCommands.MSG_SET_HURRY_UP);
        drive(1.2, 30); // 40 s
        assertEquals(24 + 10 + 4f, cost(), 0.01f); // 1.2 km rounds to 1 km, plus the 40 s
        assertTrue(report.isOverSpeed());
        drive(1, 20); // 72 km/h
        assertEquals(48f, cost(), 0.01f);
        assertFalse(report.isOverSpeed());
    }

    @Test
    public void paidDistanceTimeAndTotalAreRoundedUpBySettings() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("key_round_distance", "1").putString("key_round_time", "60")
                .putString("key_round_amount", "3").commit();
        start(tariff(0, 0, 0, true, 10, 6, 0, 0, 0, 0));
        drive(0, 10);
        drive(1.2, 10);
        seconds("secPaymentTime", 61);
        assertEquals(40f, cost(), 0.01f); // 2 km and 2 min make 32, rounded up to tens
    }

    @Test
    public void underOrPricesTheTimerPaysOnlyStandingAndFixesPayDistanceOnlyMoving() throws Exception {
        start(new TariffModel("test", "tariff_basic_icon", 0, 0, 0, true, 10, 6, false, 0, 0, 0, 100, 0, 0), true);
        drive(0, 10);
        drive(1, 10);
        tick();
        long paid = tick().getPaidSecTime();
        assertEquals(paid, tick().getPaidSecTime()); // moving: the seconds are not paid
        assertEquals(1f, report.getPaidDistance(), 0.01f);
        drive(0, 0); // standing
        tick();
        assertTrue(tick().getPaidSecTime() > paid);
    }

    // --- helpers ---

    private static TariffModel tariff(float minimumCost, float includedKm, float includedMinutes, boolean and,
                                      float perKm, float perMinute, float perWaitingMinute, float freeWaiting,
                                      float perCountryKm, float perCountryMinute) {
        return new TariffModel("test", "tariff_basic_icon", minimumCost, includedKm, includedMinutes, and,
                perKm, perMinute, true, perWaitingMinute, freeWaiting, 0, 100, perCountryKm, perCountryMinute);
    }

    private void start(TariffModel tariff) throws Exception {
        start(tariff, false);
    }

    /** Starts the service with the tariff as the trip screen does, stops its timer or not, binds. */
    private void start(TariffModel tariff, boolean timer) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_auto_waiting", false).commit();
        DatabaseHelperFactory.getHelper().getTariffModelDAO().addTariff(tariff);
        Intent intent = new Intent(app, TaxService.class).putExtra(TaxServicesCommands.INTENT_ACTION, TaxServicesCommands.INTENT_START_SERVICE).putExtra(TaxServicesCommands.INTENT_TRIP_TYPE_PARAM, tariff.getId());
        controller = Robolectric.buildService(TaxService.class, intent).create().startCommand(0, 1);
        if (!timer) {
            ((Timer) field("totalTimer").get(controller.get())).cancel();
            Thread.sleep(50); // lets a tick already running end
            for (String counter : new String[] {"secTotalTime", "secPaymentTime", "secWaitingTime"})
                seconds(counter, 0);
        }
        service = new Messenger(controller.get().onBind(intent));
        send(TaxServicesCommands.MSG_REGISTER_CLIENT);
    }

    private void seconds(String counter, long value) throws Exception {
        field(counter).setLong(controller.get(), value);
    }

    private static Field field(String name) throws Exception {
        Field field = TaxService.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private float cost() throws Exception {
        send(TaxServicesCommands.MSG_GET_REPORT_INFO);
        return report.getCost();
    }

    /** The report after the timer's next tick. */
    private TripInfoMessage tick() throws Exception {
        cost();
        long total = report.getTotalSecTime();
        for (int i = 0; i < 100 && report.getTotalSecTime() == total; i++) {
            Thread.sleep(50);
            cost();
        }
        return report;
    }

    private void send(int what) throws Exception {
        Message message = Message.obtain(null, what);
        message.replyTo = client;
        service.send(message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One GPS fix, km further east along the equator, at speed m/s, km / speed seconds later. */
    private void drive(double km, float speed) {
        Location next = new Location(LocationManager.GPS_PROVIDER);
        next.setLongitude(fix == null ? 0 : fix.getLongitude() + km / KM_PER_DEGREE);
        next.setSpeed(speed);
        next.setTime(fix == null ? 1000000L : fix.getTime() + Math.round(km * 1000 / speed) * 1000);
        fix = next;
        GpsManager.getInstance().onLocationChanged(next); // as the LocationManager delivers it
    }
}
