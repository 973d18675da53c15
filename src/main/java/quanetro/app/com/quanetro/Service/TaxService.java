/*
 * Runs a trip meter as an Android service. A one-second Timer counts total, paid, waiting, pause
 * and countryside seconds. GPS fixes arriving through onLocationChanged are stored as trip points
 * and add to the total, paid, countryside and over-speed distances. After each change,
 * calculateCost turns these counters and the chosen tariff into a rounded price, pushes it to
 * TaxWidget and sends a TripInfoMessage to every registered client Messenger. The tariff is
 * created only by an INTENT_START_SERVICE start command; until then both pricing and GPS handling
 * return at once.
 */
package quanetro.app.com.quanetro.Service;

import Core.Utilities.Distance.DistanceManager;

import DataBase.DatabaseHelperFactory;
import DataBase.Models.TariffModel;
import DataBase.Models.TripPointModel;
import DataBase.TripPointModelDAO;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.acra.ACRA;

import quanetro.app.com.quanetro.Interfaces.IGpsLocationListener;
import quanetro.app.com.quanetro.R;
import quanetro.app.com.quanetro.TaxApplication;
import quanetro.app.com.quanetro.TripActivity;
import quanetro.app.com.quanetro.Utilities.Managers.Base.GpsManager;
import quanetro.app.com.quanetro.Utilities.Managers.SettingsManager;
import quanetro.app.com.quanetro.Utilities.Managers.Trip.AdditionalServicesHelperManager;
import quanetro.app.com.quanetro.Utilities.Managers.Trip.TariffsHelperManager;
import quanetro.app.com.quanetro.Utilities.MathUtils;
import quanetro.app.com.quanetro.Utilities.TripInfoMessage;
import quanetro.app.com.quanetro.Utilities.Types.TaxServicesCommands;
import quanetro.app.com.quanetro.Utilities.Widget.TaxWidget;

/**
 * Receives onLocationChanged and onGpsEnable from GpsManager once setGPSMonitoring has registered
 * this instance as its listener.
 */
public class TaxService extends Service implements IGpsLocationListener
{
    /**
     * broadcast action sent when the service stops after an error
     */
    public final static String SERVICE_BROADCAST_ACTION = "ServiceBroadcastAction";
    /**
     * onBind hands out this Messenger's binder, so every command a bound client sends is handled
     * by IncomingHandler on the thread that built the service.
     */
    private final Messenger mMessenger = new Messenger(new IncomingHandler(this));
    /**
     * Changed under the service monitor and walked by the synchronized calculateCost, so
     * registering a client never races a send loop running on the timer thread.
     */
    private ArrayList<Messenger> mClients = new ArrayList<Messenger>();
    /**
     * Each of these second counters grows by one per timer tick, so they count ticks rather than
     * measured time.
     */
    private volatile long secTotalTime;
    private volatile long secPaymentTime;
    /**
     * Wall-clock milliseconds taken in setTimers; it is passed unchanged in every message.
     */
    private volatile long milsStartTime;
    private volatile long secWaitingTime;
    private volatile long secPauseTime = 0;
    private boolean pause = false;
    private boolean countryside = false;//City trip is standard
    /**
     * Starts from the auto-waiting setting, so a trip can begin in waiting mode; onLocationChanged
     * clears it once the speed passes 5.5 m/s.
     */
    private boolean waiting = SettingsManager.getInstance().needAutoWaiting();
    private boolean hurryUp = false;
    private String tripId;
    private TripPointModelDAO db;
    private boolean mServiceInitialized = false;
    private volatile TariffsHelperManager tripTariff;
    private Timer totalTimer;
    private Handler mHandler = new Handler();
    /**
     * Kilometres: the first counts every accepted GPS segment, the second only segments whose
     * point was flagged as paid.
     */
    private float kmLastDistance = 0;
    private float kmLastPaidDistance = 0;
    /**
     * Once set to true these flags stay true for the life of the service; the only code that
     * changes them sets them to true.
     */
    private volatile boolean considersTime = false;//If true, consider time
    private volatile boolean considersDist = false;//If true, consider distance
    /**
     * Offsets added to the included distance and time in calculateCost; they are set once, when
     * both meters switch on together under a tariff without the minimum-cost condition.
     */
    private double dxLostDistance = 0.0;//DIST diff (4 lost paid km)
    private long dxLostSecTime = 0;//TIME diff (4 lost paid sec)
    /**
     * Recomputed by every calculateCost as the negation of isPriceCondition; the timer and
     * onLocationChanged read it to choose whether time or distance is being paid.
     */
    private boolean isOrTariff = false;
    /**
     * Raw GPS speed in metres per second; CurrentSpeedLocal holds the same speed converted to the
     * distance warden's units per hour.
     */
    private float CurrentSpeed = 0;//NOTE CAN BE USED BY MULTITHREADS!!!
    private float CurrentSpeedLocal = 0;
    private AdditionalServicesHelperManager additionalServices;
    /**
     * Countryside distance and seconds are charged at the country rates and subtracted from the
     * ordinary extra distance and time.
     */
    private float kmCountrysideDist = 0;
    private long secCountrysideTime = 0;
    /**
     * Over-speed distance and seconds are charged a second time at the normal per-kilometre and
     * per-minute prices.
     */
    private boolean isOverSpeed = false;
    private float kmLastOverSpeedDistance = 0;
    private float secLastOverSpeedTime = 0;

    /**
     * Copy of the previous fix's coordinates and time; it stays null until the first fix arrives.
     */
    private Location lastLocation = null;
    private volatile int mFixedSatellites = 0;
    private volatile float mCurrentSpeed = 0;


    /**
     * Holds the service weakly, so queued messages do not keep a destroyed service alive; messages
     * arriving after the service is collected are dropped.
     */
    private static class IncomingHandler extends Handler
    {
        private final WeakReference<TaxService> mService;

        IncomingHandler(TaxService service)
        {
            mService = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg)
        {
            TaxService service = mService.get();
            if (service != null)
            {
                // Every state change ends with updateUiInformation, so clients see the new state
                // at once instead of at the next timer tick.
                switch (msg.what)
                {
                    case TaxServicesCommands.MSG_REGISTER_CLIENT: // client registered
                        // calculateCost walks the list on the timer thread, holding the service.
                        synchronized (service)
                        {
                            service.mClients.add(msg.replyTo);
                        }
                        // A new client gets a snapshot straight away, and the widget stays hidden
                        // while any client is attached.
                        service.updateUiInformation();
                        TaxWidget.getInstance().hide();
                        break;
                    case TaxServicesCommands.MSG_UNREGISTER_CLIENT: // client unregistered
                        synchronized (service)
                        {
                            service.mClients.remove(msg.replyTo);
                        }
                        // The widget reappears only after the last client has unregistered.
                        if (service.mClients.size() == 0)
                            TaxWidget.getInstance().setVisible();
                        break;
                    case TaxServicesCommands.MSG_SET_PAUSE: // pause toggled
                        // Pause and waiting exclude each other: toggling pause clears waiting, and
                        // toggling waiting clears pause.
                        service.pause = !service.pause;
                        service.waiting = false;
                        service.updateUiInformation();
                        break;
                    case TaxServicesCommands.MSG_SET_COUNTRYSIDE: // countryside toggled
                        service.countryside = !service.countryside;
                        service.updateUiInformation();
                        break;
                    case TaxServicesCommands.MSG_SET_WAITING: // waiting toggled
                        service.waiting = !service.waiting;
                        service.pause = false;
                        service.updateUiInformation();
                        break;
                    case TaxServicesCommands.MSG_SET_HURRY_UP: // hurry up toggled
                        service.hurryUp = !service.hurryUp;
                        service.updateUiInformation();
                        break;
                    // Runs the same calculation as a normal update but sends the result with
                    // MSG_GET_REPORT_INFO, so clients can tell a report apart from a periodic
                    // update.
                    case TaxServicesCommands.MSG_GET_REPORT_INFO: // report requested
                        service.getReportInformation();
                        break;
                    case TaxServicesCommands.MSG_INC_SERVICE: // additional service increment
                        // arg1 names the additional service whose count is changed.
                        service.additionalServices.incState(msg.arg1);
                        service.updateUiInformation();
                        break;
                    case TaxServicesCommands.MSG_DEC_SERVICE: // additional service decrement
                        service.additionalServices.decState(msg.arg1);
                        service.updateUiInformation();
                        break;
                    case TaxServicesCommands.MSG_CLEAR_SERVICE: // additional service clear
                        service.additionalServices.clearState(msg.arg1);
                        service.updateUiInformation();
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        }
    }

    /**
     * The order matters. The trip id must exist before any point is written. The DAO must be ready
     * before GPS is switched on, so the first fix can be stored. The timer starts counting at
     * once, before any tariff exists: ticks are counted from the moment the service is created,
     * but calculateCost returns early until a start command supplies the tariff.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        try
        {
            generateId();
            connectToDb();
            setGPSMonitoring();
            setTimers();
            additionalServices = new AdditionalServicesHelperManager();
            Log.d("TaxLogUserInfo", "Service onCreate");
        } catch (Exception ex)
        {
            // Any setup failure reports the error and stops the service.
            stopAndDie(ex);
        }
    }

    /**
     * Creates a silent (IMPORTANCE_NONE) channel and promotes the service with notification id 2.
     * This path has no content intent, unlike the notification built for older systems.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground()
    {
        String NOTIFICATION_CHANNEL_ID = "quanetro.cni";
        String channelName = "My Background Service";

        // TargetApi only affects lint; this runtime check keeps the channel calls off systems
        // older than O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName,
                    NotificationManager.IMPORTANCE_NONE);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle("Quanetro is running in background")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(2, notification);
    }

    /**
     * The base implementation asks the system to restart the service after it is killed. A restart
     * can deliver a null intent; reading the extra then throws, the exception is caught, and the
     * action stays INTENT_NULL, so nothing happens.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.d("TaxLogUserInfo", "onStartCommand");
        int action = TaxServicesCommands.INTENT_NULL;
        try
        {
            action = intent.getIntExtra(TaxServicesCommands.INTENT_ACTION, TaxServicesCommands.INTENT_NULL);
        } catch (Exception ignored)
        {
        }//не нужно пугаться, если нет действия
        switch (action)
        {
            case TaxServicesCommands.INTENT_START_SERVICE: // init service
                InitAndStartService(intent);
                break;
            // NEW_TASK is required to start an activity from a service context, and SINGLE_TOP
            // reuses the trip screen when it is already on top. The tariff id is attached only
            // once a trip has started.
            case TaxServicesCommands.INTENT_SHOW_ACTIVITY: // open trip activity
                Intent intentA = new Intent(this, TripActivity.class);
                intentA.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intentA.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (tripTariff != null)
                    intentA.putExtra("SetTypeOfTrip", tripTariff.getUsingTariffId());
                startActivity(intentA);
                break;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Only the first start command builds the tariff; later ones return at once, so the trip type
     * cannot change mid-trip. The flag is set only after the foreground start succeeds.
     */
    private void InitAndStartService(Intent intent)
    {
        if (mServiceInitialized)
            return;
        try
        {
            tripTariff = new TariffsHelperManager(intent.getIntExtra(TaxServicesCommands.INTENT_TRIP_TYPE_PARAM, -1));
            startServiceInForeground();
            mServiceInitialized = true;
        } catch (Exception e)
        {
            stopAndDie(e);
        }
    }

    /**
     * Reports the error silently through ACRA, shows a toast, and broadcasts
     * SERVICE_BROADCAST_ACTION so listening screens can react. It then stops the service, which
     * leads to onDestroy.
     */
    @SuppressWarnings("deprecation")
    private void stopAndDie(Exception e)
    {
        ACRA.getErrorReporter().handleSilentException(e);
        e.printStackTrace();
        Toast.makeText(getApplicationContext(), R.string.service_error, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(SERVICE_BROADCAST_ACTION);
        sendBroadcast(intent);
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        Log.d("TaxLogUserInfo", "Service onBind");
        return mMessenger.getBinder();
    }

    @Override
    public void onRebind(Intent intent)
    {
        super.onRebind(intent);
        Log.d("TaxLogUserInfo", "Service onRebind");
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        Log.d("TaxLogUserInfo", "Service onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * Puts GPS back to the user's always-on setting and detaches the listener. Cancelling the
     * timer ends the ticks that drive pricing.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d("TaxLogUserInfo", "Service onDestroy");
        clearGPSMonitoring();
        db = null;
        if (totalTimer != null)
            totalTimer.cancel();
        TaxWidget.getInstance().hide();
        mHandler.removeCallbacksAndMessages(null);
    }

    private void generateId()
    {
        tripId = UUID.randomUUID().toString();
    }

    private void setGPSMonitoring()
    {
        GpsManager gpsManager = GpsManager.getInstance();
        gpsManager.setGpsMonitoring(true);
        gpsManager.setGpsListener(this);
    }

    private void clearGPSMonitoring()
    {
        GpsManager gpsManager = GpsManager.getInstance();
        gpsManager.setGpsMonitoring(SettingsManager.getInstance().isGpsAlwaysEnable());
        gpsManager.setGpsListener(null);
    }

    private void connectToDb() throws SQLException
    {
        db = DatabaseHelperFactory.getHelper().getTripPointModelDAO();
    }

    /**
     * The task runs at once and then every 1000 ms on the Timer's own thread, which is why
     * calculateCost is synchronized against GPS updates and client changes.
     */
    private void setTimers()
    {
        milsStartTime = System.currentTimeMillis();
        totalTimer = new Timer();
        totalTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                secTotalTime++;
                // When both flags are set, waiting wins and the tick counts as waiting time.
                if (pause || waiting)
                {
                    if (waiting)
                        secWaitingTime++;
                    else {
                        secPauseTime++;
                    }
                } else
                {//NOT PAUSE
                    // Because && binds tighter than ||, the test is true whenever CurrentSpeed is
                    // above zero. A second is therefore paid only while the last GPS speed is
                    // zero, and onLocationChanged uses the same test to pay distance only while
                    // moving, so time and distance are paid in turn.
                    if (isOrTariff)
                    {
                        // time is paid only while distance is not being paid
                        if (!(tripTariff.getUsingTariffItem().getMinimalPaidSpeed() > 0 && CurrentSpeed >= tripTariff.getUsingTariffItem().getMinimalPaidSpeed() || CurrentSpeed > 0))
                            secPaymentTime++;
                    } else
                    secPaymentTime++;

                    // Countryside seconds are a subset of paid seconds, because they are counted
                    // only on unpaused, unwaited ticks.
                    if (countryside)
                        secCountrysideTime++;
                }
                updateUiInformation();
            }
        }, 0, 1000);
    }

    private void updateUiInformation()
    {
        calculateCost(TaxServicesCommands.MSG_GET_INFO);
    }

    private void getReportInformation()
    {
        calculateCost(TaxServicesCommands.MSG_GET_REPORT_INFO);
    }

    /**
     * Synchronized on the service, shared with onLocationChanged and the client list. The message
     * is built with cost 0 and raw distances, so if any pricing step throws, clients still receive
     * it with cost 0.
     */
    private synchronized void calculateCost(int numberOfMessage)
    {
        if (tripTariff == null)
            return;
        SettingsManager settings = SettingsManager.getInstance();
        DistanceManager distanceHelper = new DistanceManager(this.getBaseContext());
        TripInfoMessage message = new TripInfoMessage(tripId, 0f,
                kmLastDistance,
                kmLastPaidDistance,
                milsStartTime,
                secTotalTime,
                secPaymentTime,
                waiting, pause, countryside, kmCountrysideDist, (int) secCountrysideTime, hurryUp, isOverSpeed, kmLastOverSpeedDistance, secLastOverSpeedTime, secWaitingTime, secPauseTime,
                tripTariff.getUsingTariffId(),
                mFixedSatellites,
                mCurrentSpeed,
                additionalServices.getScoredServiceCollection(),
                distanceHelper.getWarden());
        float cost;
        try
        {
            TariffModel tariff = tripTariff.getUsingTariffItem();
            // Starts from the minimum cost plus paid waiting. Example: free waiting of 5 minutes,
            // 420 waited seconds and 6 per waiting minute give 420 − 300 = 120 s. If roundTime
            // leaves 120 unchanged, that adds 120 × 0.1 = 12. The max with 0 keeps waiting inside
            // the free allowance from lowering the cost.
            cost = tariff.getMinimumCost() + settings.roundTime(tariff, (long) Math.max(0.0, Math.ceil(secWaitingTime - tariff.getFreeWaitingTimeInMinutes() * 60.0f))) * (tariff.getPricePerWaitingMinute() / 60.0f);
            float dPaidKm = settings.roundDistance(tariff, kmLastPaidDistance);
            long dPaidSec = settings.roundTime(tariff, secPaymentTime);
            message.setPaidDistance(dPaidKm);
            message.setPaidSecTime(dPaidSec);
            // The included kilometres and seconds are widened by the offsets; only paid amounts
            // beyond them are charged below.
            double includedKm = tariff.getMinimumCostIncludeDist();
            includedKm += dxLostDistance;
            long includedSec = (long) tariff.getMinimumCostIncludeMinutes() * 60;
            includedSec += dxLostSecTime;
            float extraKm =(float) Math.max(dPaidKm - includedKm, 0.0);
            long deltaSec = Math.max(dPaidSec - includedSec, 0);

            if (!tariff.isPriceCondition())
                isOrTariff = true;
            else
                isOrTariff = false;
            // With the minimum-cost condition, each meter starts charging on its own once its own
            // allowance is used up.
            if (tariff.isMinimumCostCondition()) {//AND/OR/NONE
                if (extraKm > 0 && !considersDist)
                    considersDist = true;
                if ((deltaSec > 0 & !considersTime))
                    considersTime = true;
            } else {//AND/OR/NONE
                // Otherwise both meters start together the first time either allowance runs out.
                // Example: with 3 km and 10 minutes included, time runs out at 1.2 paid km. Then
                // dxLostDistance = 1.2 − 3 = −1.8, so the included distance becomes 1.2 km and
                // every later kilometre is charged. Likewise, the included time becomes the paid
                // seconds at the switch.
                if (!considersDist && !considersTime && (extraKm > 0 || deltaSec > 0)) {
                    dxLostDistance = kmLastPaidDistance - tariff.getMinimumCostIncludeDist();
                    dxLostSecTime = Math.max(0, secPaymentTime - (long) tariff.getMinimumCostIncludeMinutes() * 60);
                    considersDist = true;
                    considersTime = true;
                }
            }

            //DETERMINE TIME AND DISTANCE PRICES
            if (considersDist)
                cost += Math.max(settings.roundDistance(tariff, (extraKm - kmCountrysideDist)), 0) * tariff.getPricePerKilometer();
            if (considersTime)
                cost += (settings.roundTime(tariff, (Math.max(deltaSec - secCountrysideTime, 0)))) * tariff.getPricePerMinute() / 60.0f;
            cost += kmCountrysideDist * tariff.getPricePerCountryKilometer();
            cost += (secCountrysideTime) * tariff.getPricePerCountryMinute() / 60.0f;
            // Math.round charges over-speed distance in whole kilometres, on top of the distance
            // already charged.
            cost += Math.round(kmLastOverSpeedDistance) * tariff.getPricePerKilometer();
            cost += (settings.roundTime(tariff, (int) secLastOverSpeedTime)) * tariff.getPricePerMinute() / 60.0f;
            cost += additionalServices.getTotalServicesCost();

            // round total price
            cost = settings.totalRoundPrice(cost);

            message.setCost(cost);
            // These replace the rounded totals set earlier, so after a successful calculation
            // clients see only the chargeable excess beyond the included amounts.
            message.setPaidDistance(MathUtils.roundTwoDecimals(extraKm));
            message.setPaidSecTime(deltaSec);

            // The widget gets the rounded total paid distance and time, not the excess.
            TaxWidget.getInstance().updatePrice(cost,dPaidKm,dPaidSec,CurrentSpeedLocal);
        } catch (Exception e)
        {
        }

        // Walking backwards lets remove(i) drop a client whose binder has died without shifting
        // entries not yet visited.
        for (int i = mClients.size() - 1; i >= 0; i--)
        {
            try
            {
                mClients.get(i).send(android.os.Message.obtain(null, numberOfMessage, message));
            } catch (RemoteException e)
            {
                //client die or problem in it
                mClients.remove(i);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * start service in FOREGROUND mode
     */
    private void startServiceInForeground()
    {
        // Reopens the trip screen with the current tariff id; only the notification built for
        // systems older than O uses this pending intent.
        Intent notificationIntent = new Intent(this, TripActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("SetTypeOfTrip", tripTariff.getUsingTariffId());
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startMyOwnForeground();
            }
            else{
                Notification notification = new NotificationCompat.Builder(this)
                        .setContentTitle(getString(R.string.app_name))
                        .setTicker(getString(R.string.service_notification_description))
                        .setContentText(getString(R.string.service_notification_description))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setAutoCancel(true).setOngoing(true)
                        .setContentIntent(pendingIntent)
                        .build();
            startForeground(64, notification);
        }
    }

    //TRIP
    @Override
    public synchronized void onLocationChanged(Location location)
    {
        // Synchronized with calculateCost, so a price is never computed halfway through updating
        // the distance counters.
        if (tripTariff == null || location == null)
            return;
        try
        {

            CurrentSpeed = location.getSpeed();
            // 5.5 m/s is 19.8 km/h; going faster ends automatic waiting.
            if (waiting && CurrentSpeed > 5.5f)
                waiting = false;
            DistanceManager distanceHelper = new DistanceManager(getBaseContext());
            CurrentSpeedLocal = distanceHelper.getWarden().convertSpeedMetersInSecondToUnitsInHour(CurrentSpeed);
            boolean isPointPaid = false;
            // A point is paid when the meter is neither waiting nor paused and the converted speed
            // is at least the tariff's minimal paid speed. Every point is stored, paid or not,
            // with this flag.
            if (!waiting && !pause && !(CurrentSpeedLocal  < tripTariff.getUsingTariffItem().getMinimalPaidSpeed()))
                isPointPaid = true;

            TripPointModel location_model = new TripPointModel(tripId, location, System.currentTimeMillis(), isPointPaid);
            db.addPoint(location_model);
            //DISTANCE SPEED
            if (lastLocation == null) {   // first GPS point
                lastLocation = new Location("");//providerNA
                lastLocation.setLatitude(location.getLatitude());
                lastLocation.setLongitude(location.getLongitude());
                lastLocation.setTime(location.getTime());
            } else {
                float meters = lastLocation.distanceTo(location);
                float km = meters / 1000;  // calculate distance in kilometers
                boolean gpsFilter = SettingsManager.getInstance().getBoolean("key_gps_filter1");
                // With the filter on, a segment counts only when the speed is above zero and at
                // least five satellites are fixed. A rejected segment is dropped, not carried
                // over, because lastLocation still moves to this fix below.
                if (!gpsFilter || ((CurrentSpeed > 0 && mFixedSatellites >= 5))) {
                    kmLastDistance += km;
                    if (isPointPaid) {
                        if (isOrTariff)
                        {
                            // As in the timer, this reduces to CurrentSpeed > 0, so on such
                            // tariffs distance is paid only while moving.
                            if (tripTariff.getUsingTariffItem().getMinimalPaidSpeed() > 0 && CurrentSpeed >= tripTariff.getUsingTariffItem().getMinimalPaidSpeed() || CurrentSpeed > 0)
                                kmLastPaidDistance += km;
                        } else {
                            kmLastPaidDistance += km;  // calculate distance in kilometers
                        }

                        if (countryside)
                            kmCountrysideDist += km;

                        // Over-speed is possible only with hurry-up on; the raw speed in metres
                        // per second is compared with the tariff limit in the same units.
                        isOverSpeed = hurryUp && location.getSpeed() > tripTariff.getUsingTariffItem().getSpeedLimitWithoutIncreasedPricesMetersInSecond();
                        if (isOverSpeed) {
                            kmLastOverSpeedDistance += km;
                            // Integer division adds whole seconds per segment; for example, a 1900
                            // ms gap adds 1 second.
                            secLastOverSpeedTime += (location.getTime() - lastLocation.getTime()) / 1000;
                        }
                    }
                    else
                    {
                        isOverSpeed = false;
                    }
            }
            lastLocation.setLatitude(location.getLatitude());
            lastLocation.setLongitude(location.getLongitude());
            lastLocation.setTime(location.getTime());
            mCurrentSpeed = location.getSpeed();
        }

        } catch (Exception e)
        {
            // report and keep tracking
            e.printStackTrace();
            // The fix is skipped, and tracking goes on with the next one.
            ACRA.getErrorReporter().handleSilentException(e);
        }
    }


    /**
     * Scans the running services for this class name; on recent Android versions the list holds
     * only the app's own services, which is all this check needs.
     */
    public static boolean isServiceRunning()
    {
        ActivityManager manager = (ActivityManager) TaxApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (TaxService.class.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onGpsEnable(int satellites)
    {
        // The satellite count feeds the GPS filter's five-satellite test and is sent to clients
        // with every update.
        mFixedSatellites = satellites;
    }

}
