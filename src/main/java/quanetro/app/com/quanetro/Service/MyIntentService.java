/*
 * Runs network calls to a dispatch API on the IntentService worker thread. Static starters queue
 * intents tagged with an action, and onHandleIntent routes each one to a handler. The handler
 * POSTs form-encoded device parameters and parses the JSON reply with Gson into
 * UpdateResponseData. Replies to update and state checks are written into SettingsManager. The
 * server_mode they store later decides, in the constructor and in setmonitoring, whether a
 * repeating Timer re-queues state checks and whether this service is attached to GpsManager.
 * Static fields such as lastcheckstate, timer, gpsenabled, busystate and tripactive are shared
 * across service instances. Feedback that fails to send is saved in the database and resent after
 * each update check.
 */
package quanetro.app.com.quanetro.Service;

import DataBase.DatabaseHelperFactory;
import DataBase.Models.FeedbackModel;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.acra.ACRA;

import quanetro.app.com.quanetro.Dialogs.UpdateDialog;
import quanetro.app.com.quanetro.Interfaces.IGpsLocationListener;
import quanetro.app.com.quanetro.R;
import quanetro.app.com.quanetro.TaxApplication;
import quanetro.app.com.quanetro.Utilities.Managers.Base.DeviceManager;
import quanetro.app.com.quanetro.Utilities.Managers.Base.GpsManager;
import quanetro.app.com.quanetro.Utilities.Managers.SettingsManager;
import quanetro.app.com.quanetro.Utilities.Types.UpdateResponseData;

public class MyIntentService extends IntentService implements IGpsLocationListener {

    /**
     * Gates only logd; the Log.d calls in sendHttpRequest's catch blocks always log.
     */
    public static final boolean logenabled = true;

    private void logd(String action, String message)
    {
        if(logenabled)
            Log.d(action, message);
    }


    /**
     * onHandleIntent compares these strings to pick a handler, and an intent with any other action
     * is ignored.
     */
    private static final String ACTION_UPDATE = "quanetro.app.com.quanetro.Service.action.update";
    private static final String ACTION_STATE = "quanetro.app.com.quanetro.Service.action.state";
    private static final String ACTION_FEEDBACK = "quanetro.app.com.quanetro.Service.action.feedback";
    private static final String ACTION_REQUEST = "quanetro.app.com.quanetro.Service.action.request";

    /**
     * Extra key for the user's text in feedback and request intents; the catch blocks read it back
     * to store the text for a later resend.
     */
    private static final String MESSAGE = "message";

    /**
     * cc_url is concatenated once, when the class loads, from the server base and the fixed API
     * path; each endpoint name is appended to it per call.
     */
    private static String cc_server = System.getProperty("quanetro.server", "https://server1.quanetro.example");
    private static final String cc_api = "/dispatch/quanetro/api/";
    private static String cc_url = cc_server + cc_api;

    private static final boolean usehttp = false;

    /**
     * Wall-clock millis of the last queued state check, compared by startStateServiceRequest to
     * throttle the timer and any other callers.
     */
    public static long lastcheckstate = 0;
    public static TimerTask mTimerTask;
    public static Timer timer = null;
    public static boolean timerstarted = false;

    /**
     * A value of -1 means unset, and getBaseParameters sends busystate and tripactive only when
     * they are 0 or more.
     */
    public static int busystate = -1;
    public static int tripactive = -1;
    /**
     * True while setmonitoring has this service attached as the GPS listener; it also decides
     * whether getBaseParameters adds the live GPS fields.
     */
    public static boolean gpsenabled = false;

    /**
     * When true, sendHttpRequestLive lets a request through only while lastrequest is 0 or more
     * than 5 minutes old.
     */
    private static boolean singleflow = true;


    /**
     * Per-instance millis of the last request singleflow let through; 0 means none yet.
     */
    long lastrequest = 0;

    /**
     * The callbacks do nothing, because the live values are read from GpsManager's static fields
     * instead.
     */
    @Override
    public void onGpsEnable(int satellites) {

    }

    @Override
    public synchronized void onLocationChanged(Location location) {

    }


    /**
     * Stores the server address and API URL in settings, then queues ACTION_UPDATE. Any exception
     * goes silently to ACRA instead of reaching the caller.
     */
    public static void startUpdateServiceRequest() {
        try {
            SettingsManager.getInstance().setString("server_address",cc_server);
            SettingsManager.getInstance().setString("server_api_url",cc_url);
            Intent intent = new Intent(TaxApplication.getAppContext(), MyIntentService.class);
            intent.setAction(ACTION_UPDATE);
            TaxApplication.getAppContext().startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ACRA.getErrorReporter().handleSilentException(e);
        }
    }

    public static void startStateServiceRequest() {

        long ticks = System.currentTimeMillis();

        // The interval is stored in seconds as a float. For example, 2.5 gives floor(2500.0) =
        // 2500 ms, and 0 or a negative value keeps the 1000 ms default.
        float interval = SettingsManager.getInstance().getFloat("checkstateintervalf");
        int msinterval = 1000;
        if(interval > 0)
            msinterval = (int)Math.floor((interval * 1000));

        // Returns without queueing while less than msinterval has passed. For example, with
        // lastcheckstate 10000, an interval of 2500 and now 12000, the sum 12500 is greater than
        // 12000, so the call is skipped.
        if(lastcheckstate + msinterval > ticks)
            return;

        // The timestamp is set before the start is attempted, so a start that throws still counts
        // toward the throttle.
        lastcheckstate = System.currentTimeMillis();
        try {
            SettingsManager.getInstance().setString("server_address",cc_server);
            SettingsManager.getInstance().setString("server_api_url",cc_url);
            Intent intent = new Intent(TaxApplication.getAppContext(), MyIntentService.class);
            intent.setAction(ACTION_STATE);
            // From Android O on, the state check is started as a foreground service, and onCreate
            // answers that with startForeground. The other starters use plain startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                TaxApplication.getAppContext().startForegroundService(intent);
            }else{
                TaxApplication.getAppContext().startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ACRA.getErrorReporter().handleSilentException(e);
        }

    }

    /**
     * Unlike the other starters, this one has no try/catch, so an exception from startService
     * reaches the caller.
     */
    public static void startFeedbackServiceRequest(String message) {
        Intent intent = new Intent(TaxApplication.getAppContext(), MyIntentService.class);
        intent.setAction(ACTION_FEEDBACK);
        intent.putExtra(MESSAGE, message);
        TaxApplication.getAppContext().startService(intent);
    }

    /**
     * Sets request_status to 1, which handleRequestAction later changes to 2 or 3, and returns the
     * Intent it queued.
     */
    public static Object startRequestS(String message, Object data1,Object data2) {

        SettingsManager.getInstance().setInt("request_status",1);
        Intent intent = new Intent(TaxApplication.getAppContext(), MyIntentService.class);
        intent.setAction(ACTION_REQUEST);
        intent.putExtra(MESSAGE, message);
        TaxApplication.getAppContext().startService(intent);
        return intent;
    }

    /**
     * Runs each time the system creates the service. Timer and GPS setup depend on the server_mode
     * saved by the last CommonAction reply.
     */
    public MyIntentService() {
        super("MyIntentService");

        if(SettingsManager.getInstance().getInteger("server_mode") == 1) {
            // timerstarted is static, so later service instances do not schedule a second timer
            // while one is running.
            if (!timerstarted) {

                // The same seconds setting as startStateServiceRequest, but with a 15000 ms
                // default. For example, 3.0 gives 3000 ms.
                float interval = SettingsManager.getInstance().getFloat("checkstateintervalf");
                long msinterval = 15000;
                if(interval > 0)
                    msinterval = (int)Math.floor((interval * 1000));

                timer = new Timer();
                mTimerTask = new MyTimerTask();
                // The first tick comes after 1000 ms and then one every msinterval. Each tick
                // still passes through the throttle in startStateServiceRequest.
                timer.schedule(mTimerTask, 1000, msinterval);
                timerstarted = true;
            }
        }
        else
            stoptimer();

        setmonitoring();
    }

    /**
     * Does nothing when no timer is running. Resetting timerstarted lets a later constructor in
     * mode 1 schedule a new timer.
     */
    protected void stoptimer() {
        if(timerstarted) {
            timer.cancel();
            timer = null;
            timerstarted = false;
        }
    }

    @Override
    public void onCreate(){
        super.onCreate();
        // On Android O and later, a service started with startForegroundService must call
        // startForeground soon after, so the channel and an empty notification are created here on
        // every start.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "intercab_quanetro";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Quanetro",
                    NotificationManager.IMPORTANCE_DEFAULT);

            channel.setDescription("Quanetro");
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle("")
                    .setContentText("")
                    .build();

            startForeground(1, notification);
        }
    }

    /**
     * Runs on the Timer's own thread rather than the service worker, and only queues an intent.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            startStateServiceRequest();


        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // An update check is always followed by a resend of stored feedback, on the same
            // worker thread.
            if (ACTION_UPDATE.equals(action)) {
                handleUpdateAction();
                handleFeedbackRepeatAction();
            } else if (ACTION_STATE.equals(action)) {
                handleStateAction();
            } else if (ACTION_FEEDBACK.equals(action)) {
                handleFeedbackAction(intent);
            } else if (ACTION_REQUEST.equals(action)) {
                handleRequestAction(intent);
            }
        }
    }

    // Lets only one request through; the block is lifted after 5 minutes
    private UpdateResponseData sendHttpRequestLive(String request, String parameters) throws IOException{

        // For example, with lastrequest 100000 and the 300000 ms block, a call at 350000 returns
        // null and one at 400001 goes ahead. lastrequest is set before sending, so a failed
        // request blocks too. Only CommonAction goes through this gate.
        if(singleflow) {
            long ticks = System.currentTimeMillis();
            if (lastrequest > 0) {
                if (ticks < lastrequest + 5 * 60 * 1000)
                    return null;
            }
            lastrequest = ticks;

            return sendHttpRequest(request, parameters);
        }
        else{
            return sendHttpRequest(request, parameters);
        }
    }

    /**
     * Returns the parsed reply only for HTTP 200. Any other status, an unknown host, a timeout or
     * any other exception yields null, because the catch blocks absorb them.
     */
    private UpdateResponseData sendHttpRequest(String request, String parameters) throws IOException {
        UpdateResponseData info = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(request);
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setUseCaches(false);
            // A connect that takes longer than 30 s, or a read that stalls for 10 s, ends in the
            // SocketTimeoutException branch and a null result.
            urlConnection.setConnectTimeout(30000); //30 secs
            urlConnection.setReadTimeout(10000); //10 secs

            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST");
            // write stuff
            urlConnection.setFixedLengthStreamingMode(parameters.getBytes().length);
            urlConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            PrintWriter out = new PrintWriter(urlConnection.getOutputStream());
            logd("TaxLogUserInfo","MyIntentService.sendHttpRequest() Send: [" + parameters + "]");
            out.print(parameters);
            // Closing flushes the body; getResponseCode then waits for the server's status.
            out.close();

            int responseCode = urlConnection.getResponseCode();
            if(responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder responseStrBuilder = new StringBuilder();
                String inputStr;
                while ((inputStr = streamReader.readLine()) != null)
                    responseStrBuilder.append(inputStr).append("\n");
                streamReader.close();

                logd("TaxLogUserInfo","MyIntentService.sendHttpRequest() Received: [" + responseStrBuilder.toString() + "]");

                Gson gson = new Gson();
                // An empty body parses to null, which callers treat as no reply.
                info = gson.fromJson(responseStrBuilder.toString(), UpdateResponseData.class);
            }
        }catch (UnknownHostException e){
            // Returns straight away, but the finally block still disconnects.
            return null;
        }catch (SocketTimeoutException e){
            Log.d("TaxLogUserInfo","MyIntentService.sendHttpRequest() SocketTimeoutException!");
        }catch (Exception e){
            Log.d("TaxLogUserInfo","MyIntentService.sendHttpRequest() EXCEPTION!");
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return info;
    }

    /**
     * The update and state checks differ only in the endpoint name passed to CommonAction.
     */
    private void handleUpdateAction() {
        CommonAction("checkupdate");
    }

    private void handleStateAction() {
        CommonAction("checkstate");
    }



    /**
     * Any positive server_mode attaches this service as the GPS listener. Mode 0 detaches it again.
     */
    private void setmonitoring(){
        if(SettingsManager.getInstance().getInteger("server_mode") > 0) {
            // The gpsenabled guard makes repeated calls harmless, so the listener is set once per
            // change of mode.
            if(gpsenabled == false) {
                GpsManager gpsManager = GpsManager.getInstance();
                gpsManager.setGpsMonitoring(true);
                gpsManager.setGpsListener(this);
                gpsenabled = true;
            }
        }

        if(SettingsManager.getInstance().getInteger("server_mode") <= 0) {
            if(gpsenabled == true) {
                GpsManager gpsManager = GpsManager.getInstance();
                // After detaching, monitoring stays on only if the user's always-on GPS setting
                // asks for it.
                gpsManager.setGpsMonitoring(SettingsManager.getInstance().isGpsAlwaysEnable());
                gpsManager.setGpsListener(null);
                gpsenabled = false;
            }
        }

    }

    /**
     * Sends the base parameters to cc_url plus the action name and copies the reply's flags into
     * settings. For example, a reply with s=1 and sm=0 sets server_menu to true and server_mode to
     * 0, so the next constructor stops the timer and setmonitoring detaches GPS.
     */
    private void CommonAction(String action) {
        try {

            UpdateResponseData data = sendHttpRequestLive(cc_url + action, getBaseParameters().toString());
            if (data != null) {
                // A negative s leaves every setting unchanged, but the dialog check below still
                // runs.
                if (data.s >= 0) {
                    if (data.s == 1) {
                        SettingsManager.getInstance().setBoolean("server_menu", true);
                    } else {
                        SettingsManager.getInstance().setBoolean("server_menu", false);
                    }
                    // An sm of zero or below is stored as 0.
                    if (data.sm > 0)
                        SettingsManager.getInstance().setInt("server_mode", data.sm);
                    else
                        SettingsManager.getInstance().setInt("server_mode", 0);

                    if (data.chat == 1) {
                        SettingsManager.getInstance().setBoolean("allow_chat", true);
                    } else {
                        SettingsManager.getInstance().setBoolean("allow_chat", false);
                    }

                    if (data.server_registered == 1) {
                        SettingsManager.getInstance().setBoolean("allow_menu_server", true);
                    } else {
                        SettingsManager.getInstance().setBoolean("allow_menu_server", false);
                    }

                    if (data.reg == 1) {
                        SettingsManager.getInstance().setBoolean("allow_menu_register", true);
                    } else {
                        SettingsManager.getInstance().setBoolean("allow_menu_register", false);
                    }

                    if (data.chat_unreaded == 1) {
                        SettingsManager.getInstance().setBoolean("chat_unreaded", true);
                    } else {
                        SettingsManager.getInstance().setBoolean("chat_unreaded", false);
                    }

                    // The interval is replaced only when positive. Both the constructor and
                    // startStateServiceRequest read it later.
                    if (data.checkstateinterval > 0) {
                        SettingsManager.getInstance().setFloat("checkstateintervalf", data.checkstateinterval);
                    }

                    // An empty altserver keeps whatever value was stored before.
                    if(!"".equals(data.altserver)){
                        SettingsManager.getInstance().setString("altserver",data.altserver);
                    }

                }

                // Opens UpdateDialog from the service context, which needs FLAG_ACTIVITY_NEW_TASK.
                // force_close is true only when c is 2.
                if (data.c > 0 && data.m != null) {
                    Intent uiIntent = new Intent(getBaseContext(), UpdateDialog.class);
                    uiIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    uiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    uiIntent.putExtra("message", data.m);
                    uiIntent.putExtra("force_close", data.c == 2);
                    uiIntent.putExtra("google_play", data.update);
                    uiIntent.putExtra("url", data.url);
                    startActivity(uiIntent);
                }

            }
            // Runs even when no reply came, so a server_mode changed by this reply attaches or
            // detaches GPS straight away.
            setmonitoring();
        } catch (Exception e) {
            e.printStackTrace();
            ACRA.getErrorReporter().handleSilentException(e);
        }
    }

    /**
     * Resends every stored feedback directly, bypassing the singleflow gate. A row is deleted only
     * after a reply is parsed, and one failure does not stop the rest.
     */
    private void handleFeedbackRepeatAction() {
        try {
            List<FeedbackModel> feedbackModelList = DatabaseHelperFactory.getHelper().getFeedBackModelDAO().getAllFeedBacks();
            for (FeedbackModel messagePair : feedbackModelList) {
                try {
                    UpdateResponseData data = sendHttpRequest(cc_url + "feedback", getFeedbackParameters(messagePair).toString());
                    if (data != null) {
                        DatabaseHelperFactory.getHelper().getFeedBackModelDAO().deleteFeedBack(messagePair);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ACRA.getErrorReporter().handleSilentException(e);
        }
    }

    private void handleFeedbackAction(Intent intent) {
        try {
            // The "accepted" snack is broadcast before sending, and the same intent is rebroadcast
            // with the "sent" text only after a reply arrives.
            Intent snackIntent = new Intent("snack_notification");
            snackIntent.putExtra("snack_message", R.string.dialog_feed_back_accepted);
            sendBroadcast(snackIntent);
            UpdateResponseData data = sendHttpRequest(cc_url + "feedback", getFeedbackParameters(intent).toString());
            // A null reply is turned into an exception so that the catch block stores the message
            // for a later resend.
            if (data == null)
                throw new IOException("no reply to feedback");
            if (data.c > 0 && data.m != null) {
                intent = new Intent(getBaseContext(), UpdateDialog.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("message", data.m);
                intent.putExtra("google_play", data.update);
                intent.putExtra("url", data.url);
                startActivity(intent);
            }
            snackIntent.putExtra("snack_message", R.string.dialog_feed_back_message_has_sent);
            sendBroadcast(snackIntent);
        } catch (Exception e) {
            e.printStackTrace();
            ACRA.getErrorReporter().handleSilentException(e);
            // Saved with the current time; handleFeedbackRepeatAction sends it again after the
            // next update check.
            String message = intent.getStringExtra(MESSAGE);
            try {
                DatabaseHelperFactory.getHelper().getFeedBackModelDAO().addMessage(message, System.currentTimeMillis());
            } catch (SQLException e1) {
                e1.printStackTrace();
                ACRA.getErrorReporter().handleSilentException(e1);
            }
        }
    }

    /**
     * Appends the stored message, URL-encoded, to the base parameters. An empty message sends the
     * base parameters alone.
     */
    private StringBuilder getFeedbackParameters(FeedbackModel messagePair) {
        StringBuilder parameters = getBaseParameters();
        if (!TextUtils.isEmpty(messagePair.getMessage())) {
            try {
                parameters.append("&message=");
                String encodedParameter = URLEncoder.encode(messagePair.getMessage(), "UTF-8");
                parameters.append(encodedParameter);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return parameters;
    }

    /**
     * Same as above, but the message comes from the intent extra.
     */
    private StringBuilder getFeedbackParameters(Intent intent) {
        StringBuilder parameters = getBaseParameters();
        String message = intent.getStringExtra(MESSAGE);
        if (!TextUtils.isEmpty(message)) {
            try {
                parameters.append("&message=");
                String encodedMessage = URLEncoder.encode(message, "UTF-8");
                parameters.append(encodedMessage);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return parameters;
    }

    /**
     * Same as the feedback builder, but the text goes under the request key.
     */
    private StringBuilder getRequestParameters(Intent intent) {
        StringBuilder parameters = getBaseParameters();
        String message = intent.getStringExtra(MESSAGE);
        if (!TextUtils.isEmpty(message)) {
            try {
                parameters.append("&request=");
                String encodedMessage = URLEncoder.encode(message, "UTF-8");
                parameters.append(encodedMessage);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return parameters;
    }

    /**
     * Builds a form body in which every field starts with "&". Coordinates use six decimals, so
     * latitude 48.1 becomes "48.100000". An exception stops the appending and returns whatever was
     * built so far.
     */
    private StringBuilder getBaseParameters() {
        StringBuilder parameters = new StringBuilder();
        try {
            DeviceManager deviceManager = new DeviceManager();
            String macAddress = deviceManager.getMacAddress();
            if (!TextUtils.isEmpty(macAddress)) {
                parameters.append("&mac=");
                parameters.append(macAddress);
            }

            Location location =  deviceManager.getLastKnownCoordinates();
            if (location != null) {
                parameters.append("&gps_n=");
                // Locale.US keeps the decimal point whatever the device language.
                parameters.append(String.format(Locale.US, "%.6f",location.getLatitude()));
                parameters.append("&gps_e=");
                parameters.append(String.format(Locale.US, "%.6f",location.getLongitude()));
            }

            // The live speed, direction and position are sent only while setmonitoring has the GPS
            // listener attached.
            if(gpsenabled) {
                parameters.append("&cs=");
                parameters.append(String.valueOf(GpsManager.speed));

                parameters.append("&cd=");
                parameters.append(String.valueOf(GpsManager.direction));

                parameters.append("&cn=");
                parameters.append(String.format(Locale.US, "%.6f",GpsManager.latitude));
                parameters.append("&ce=");
                parameters.append(String.format(Locale.US, "%.6f",GpsManager.longitude));
                // The mock field is sent only when it is set and is absent otherwise.
                if(GpsManager.ismock)
                    parameters.append("&mock=1");
            }

            if(busystate >= 0){
                parameters.append("&busystate=");
                parameters.append(String.valueOf(busystate));
            }

            if(tripactive >= 0){
                parameters.append("&tripactive=");
                parameters.append(String.valueOf(tripactive));
            }

            parameters.append("&packagename=");
            parameters.append(getPackageName());

            parameters.append("&packageversion=");
            parameters.append(deviceManager.getVersionCode());

            parameters.append("&build=");
            parameters.append(deviceManager.getVersionName());

            parameters.append("&guid=");
            parameters.append(deviceManager.getUniqueIdentifier());

            // The device info is URL-encoded because it is free text; the other values are
            // appended as they are.
            String deviceInfo = deviceManager.getDeviceInfo();
            if (!TextUtils.isEmpty(deviceInfo)) {
                parameters.append("&m=");
                String encodedDeviceInfo = null;
                try {
                    encodedDeviceInfo = URLEncoder.encode(deviceInfo, "UTF-8");
                    parameters.append(encodedDeviceInfo);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            parameters.append("&lang=");
            parameters.append(deviceManager.getLanguage());
        } catch (Exception e) {
            e.printStackTrace();
            ACRA.getErrorReporter().handleSilentException(e);
        }
        return parameters;
    }

    /**
     * request_status becomes 2 when a dialog is shown and 3 when no reply or no message came. On
     * an exception it stays 1, and the text is stored in the feedback table, so it is later resent
     * to the feedback endpoint.
     */
    private void handleRequestAction(Intent intent) {
        try {
            SettingsManager.getInstance().setInt("request_status",1);
            UpdateResponseData data = sendHttpRequest(cc_url + "request", getRequestParameters(intent).toString());
            if (data != null) {
                if (data.c > 0 && data.m != null) {
                    SettingsManager.getInstance().setInt("request_status",2);
                    intent = new Intent(getBaseContext(), UpdateDialog.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("message", data.m);
                    intent.putExtra("google_play", data.update);
                    intent.putExtra("url", data.url);
                    startActivity(intent);
                    return;
                }
            }
            SettingsManager.getInstance().setInt("request_status",3);
        } catch (Exception e) {
            e.printStackTrace();
            ACRA.getErrorReporter().handleSilentException(e);
            String message = intent.getStringExtra(MESSAGE);
            try {
                DatabaseHelperFactory.getHelper().getFeedBackModelDAO().addMessage(message, System.currentTimeMillis());
            } catch (SQLException e1) {
                e1.printStackTrace();
                ACRA.getErrorReporter().handleSilentException(e1);
            }
        }
    }

}
