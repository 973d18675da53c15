/*
 * These tests drive the main menu (ActionActivity) and the server screens through Robolectric
 * against the dispatch server at TestTaxApplication.server. Each test builds a screen, then runs
 * the intents it queued for MyIntentService with runServices, so the server's replies land in
 * SettingsManager before the test checks buttons, dialogs or pages. Screens the app starts are
 * taken from the started-activity queue and built with open or started. The reset helper runs
 * before and after every test, because MyIntentService keeps its timer, last check time and trip
 * values in static fields and feedback rows stay in the database.
 */
package quanetro.app.com.quanetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quanetro.app.com.quanetro.DispatchTesting.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import dispatch.DispatchServer;
import quanetro.app.com.quanetro.Dialogs.UpdateDialog;
import quanetro.app.com.quanetro.Service.MyIntentService;

/** The dispatch features against the stand-in, driven through the menu and the server screens. */
@RunWith(RobolectricTestRunner.class)
public class DispatchJobsTest {

    /**
     * Clears static service state and stored feedback left by an earlier test in the same process.
     */
    @Before
    public void setUp() throws Exception {
        reset();
    }

    /**
     * Also stops the timers of every menu built through menu(), so their timer tasks cannot queue
     * requests into the next test.
     */
    @After
    public void tearDown() throws Exception {
        reset();
    }

    @Test
    public void freshMenuChecksForUpdateAppliesFlagsAndOffersTheUpdate() throws Exception {
        // menu() records the activity so reset can stop its state timer.
        ActivityController<ActionActivity> controller = menu();
        ActionActivity menu = controller.get();
        // Before the update check has run, the server and register buttons start hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.BtServer).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.BtRegister).getVisibility());

        // The fresh menu queues the update check first; running it stores the flags from the
        // server's reply.
        assertTrue(runServices().get(0).endsWith("update"));
        assertTrue(settings().getBoolean("server_menu"));
        assertTrue(settings().getBoolean("allow_menu_register"));
        assertFalse(settings().getBoolean("allow_menu_server"));
        assertFalse(settings().getBoolean("allow_chat"));
        assertEquals(0, settings().getInteger("server_mode"));

        // The buttons show the new flags only after a pause and resume; before that they stay
        // hidden.
        controller.pause().resume();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.BtServer).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.BtRegister).getVisibility());

        // The update reply starts UpdateDialog; open takes that intent from the queue and builds
        // the screen.
        UpdateDialog update = open(UpdateDialog.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Version 2 is available for device " + guid() + ".",
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // When the update is not forced the positive button reads cancel; the forced test expects
        // exit instead.
        assertEquals(update.getString(R.string.cancel), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());

        // The neutral button opens the update page for this device's guid, which the server's page
        // echoes back.
        click(dialog.getButton(DialogInterface.BUTTON_NEUTRAL));
        Intent site = shadowOf(update).getNextStartedActivityForResult().intent;
        assertEquals(api() + "update?guid=" + guid(), site.getDataString());
        assertTrue(get(site.getDataString()).contains(guid()));

        // The negative button sends the user to the store listing for this package.
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("market://details?id=" + update.getPackageName(),
                shadowOf(update).getNextStartedActivityForResult().intent.getDataString());
    }

    @Test
    public void forcedUpdateClosesTheMenuToo() throws Exception {
        // A second server is started and MyIntentService is pointed at it; the finally block
        // restores the old address and stops it so later tests reach the shared server.
        DispatchServer strict = DispatchServer.start(0, 2, 2);
        String old = useServer("http://127.0.0.1:" + strict.port() + DispatchServer.API);
        try {
            menu();
            runServices();
            UpdateDialog update = open(UpdateDialog.class);
            Button exit = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
            assertEquals(update.getString(R.string.exit), exit.getText());

            // Exit finishes the dialog and starts the menu with an intent; a menu built from that
            // intent finishes at once and queues no update check.
            click(exit);
            assertTrue(update.isFinishing());
            Intent back = started(ActionActivity.class);
            ActionActivity menu = Robolectric.buildActivity(ActionActivity.class, back).create().get();
            assertTrue(menu.isFinishing());
            assertTrue(runServices().isEmpty());
        } finally {
            useServer(old);
            strict.stop();
        }
    }

    @Test
    public void modeOnePollsStateAtTheStoredIntervalWithPositionAndSpeed() throws Exception {
        // Location permission lets the service attach GPS fields to the state request.
        grantLocation();
        // Registering and logging on first makes the next update reply put the device in server
        // mode 1 with a 5 second interval.
        register();
        MyIntentService.startRequestS("logon", null, null);
        runServices();
        ActivityController<ActionActivity> controller = menu();
        runServices();
        assertEquals(1, settings().getInteger("server_mode"));
        assertEquals(5f, settings().getFloat("checkstateintervalf"), 0);

        // Resuming starts both the menu's timer and the service's timer.
        controller.pause().resume();
        ActionActivity menu = controller.get();
        assertTrue(menu.timerstarted);
        assertTrue(MyIntentService.timerstarted);
        Location at = location(55.76, 37.62);
        at.setSpeed(12.5f);
        fix(at);

        // Last check 2 seconds ago is under the 5 second interval, so the timer task queues
        // nothing; at 5 seconds ago it queues a state request.
        MyIntentService.lastcheckstate = System.currentTimeMillis() - 2000;
        menu.mTimerTask.run();
        assertTrue(runServices().isEmpty());
        MyIntentService.lastcheckstate = System.currentTimeMillis() - 5000;
        menu.mTimerTask.run();
        assertTrue(runServices().get(0).endsWith("state"));
        Map<String, String> form = TestTaxApplication.server.lastForm();
        // Speed is sent as 12.5 and the coordinates with six decimals, taken from the fix given
        // above.
        assertEquals("12.5", form.get("cs"));
        assertEquals("55.760000", form.get("cn"));
        assertEquals("37.620000", form.get("ce"));

        controller.pause().stop().destroy(); // left by back: the polling ends with the screen
        assertFalse(menu.timerstarted);
    }

    @Test
    public void feedbackSendPostsTheMessageAndTheMenuSaysItWasSent() throws Exception {
        ActionActivity menu = menu().get();
        runServices();
        // sendFeedback types the message, sends it, runs the one queued request and lets the
        // snackbar appear.
        sendFeedback(menu, "Meter stops at night");

        assertEquals("Meter stops at night", TestTaxApplication.server.lastForm().get("message"));
        List<String> shown = texts(menu.findViewById(android.R.id.content));
        assertTrue(shown.toString(), shown.contains(menu.getString(R.string.dialog_feed_back_message_has_sent)));
        // Feedback the server accepted is not kept in the database.
        assertTrue(feedbacks().getAllFeedBacks().isEmpty());
    }

    @Test
    public void unansweredFeedbackIsKeptAndSentAsIsOnTheNextUpdateCheck() throws Exception {
        ActionActivity menu = menu().get();
        runServices();
        // Points the service at port 1 on this host, where the test expects no server, so the
        // feedback post fails.
        String old = useServer("http://127.0.0.1:1/");
        try {
            // An empty message is still accepted and stored for a later send.
            sendFeedback(menu, "");
            List<String> shown = texts(menu.findViewById(android.R.id.content));
            assertTrue(shown.toString(), shown.contains(menu.getString(R.string.dialog_feed_back_accepted)));
            assertFalse(shown.contains(menu.getString(R.string.dialog_feed_back_message_has_sent)));
            // The update check also fails here, so the stored feedback stays.
            MyIntentService.startUpdateServiceRequest();
            runServices();
        } finally {
            useServer(old);
        }
        assertEquals(1, feedbacks().getAllFeedBacks().size());
        assertEquals("", feedbacks().getAllFeedBacks().get(0).getMessage());

        // The count is taken first because the shared server keeps feedback from earlier tests.
        int received = TestTaxApplication.server.feedback().size();
        // A fresh menu's update check sends the stored message unchanged and then deletes it.
        menu();
        runServices();
        List<String> feedback = TestTaxApplication.server.feedback();
        assertEquals(received + 1, feedback.size());
        assertEquals("", feedback.get(received));
        assertTrue(feedbacks().getAllFeedBacks().isEmpty());
    }

    @Test
    public void chatPageOfThisDeviceOpensInChatActivity() throws Exception {
        register();
        MyIntentService.startRequestS("logon", null, null);
        runServices();
        ActionActivity menu = menu().get();
        // After logon the menu's update check sets allow_chat and chat_unreaded.
        runServices();
        assertTrue(settings().getBoolean("allow_chat"));
        assertTrue(settings().getBoolean("chat_unreaded"));
        // A second menu is built so the letter button is set up with the unread flag already
        // stored.
        menu = menu().get();
        Button letter = (Button) menu.findViewById(R.id.BtSendLetter);
        assertEquals(menu.getString(R.string.action_support_ball), letter.getText());

        // Clicking clears the unread flag and opens ChatActivity on this device's chat page.
        click(letter);
        assertFalse(settings().getBoolean("chat_unreaded"));
        String page = get(loadedUrl(open(ChatActivity.class)));
        assertTrue(page, page.startsWith("chat page of device " + guid()));
        assertTrue(page, page.contains("is logged on"));
    }

    @Test
    public void serverButtonLogsOnAndLeadsToEveryServerPage() throws Exception {
        ActivityController<ActionActivity> controller = menu();
        runServices();
        controller.pause().resume();
        ActionActivity menu = controller.get();
        // The register button hands the registration page to the browser; browsed takes that
        // intent.
        click(menu.findViewById(R.id.BtRegister));
        assertTrue(get(browsed()).contains("registered"));

        click(menu.findViewById(R.id.BtServer));
        // The logon screen queues the logon request; on success it finishes and shows the server's
        // message in UpdateDialog.
        ServerLogonActivity logon = open(ServerLogonActivity.class);
        runServices();
        assertTrue(logon.isFinishing());
        assertEquals(1, settings().getInteger("logon_status"));
        assertEquals("Device " + guid() + " is logged on.", started(UpdateDialog.class).getStringExtra("message"));

        ServerMenuActivity serverMenu = open(ServerMenuActivity.class);
        // The first child of the server menu's layout opens the order offer screen.
        click(child(serverMenu, 0));
        OrderOfferActivity offer = open(OrderOfferActivity.class);
        // The offer screen's first five children open these pages in this order, each in a
        // ChatActivity subclass named by the started intent.
        String[] pages = {"driver", "car", "carpref", "save", "load"};
        for (int i = 0; i < pages.length; i++) {
            click(child(offer, i));
            Intent intent = shadowOf(offer).getNextStartedActivity();
            ChatActivity page = (ChatActivity) Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(ChatActivity.class), intent).setup().get();
            assertTrue(get(loadedUrl(page)).startsWith(pages[i] + " page of device " + guid()));
        }
        // The child after the pages closes the offer screen and returns to the server menu.
        click(child(offer, pages.length));
        assertTrue(offer.isFinishing());
        started(ServerMenuActivity.class);
    }

    @Test
    public void unknownDeviceIsToldTheLogonFailed() throws Exception {
        // Without registering, the server does not know the device, so logon fails.
        ActivityController<ActionActivity> controller = menu();
        runServices();
        controller.pause().resume();
        click(controller.get().findViewById(R.id.BtServer));
        ServerLogonActivity logon = open(ServerLogonActivity.class);
        runServices();

        TextView status = (TextView) logon.findViewById(R.id.server_logon_status);
        View retry = logon.findViewById(R.id.server_logon_retry);
        assertEquals(logon.getString(R.string.server_logon_failed), status.getText().toString());
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(0, settings().getInteger("logon_status"));
        assertFalse(logon.isFinishing());

        // Retry shows the pending text, sets request_status to 1 and queues exactly one new
        // request.
        click(retry);
        assertEquals(logon.getString(R.string.server_logon_pending), status.getText().toString());
        assertEquals(1, settings().getInteger("request_status"));
        assertEquals(1, runServices().size());
    }

    /**
     * Checks that one request ran, then idles the main looper a second so delayed UI posts such as
     * the snackbar run.
     */
    private static void sendFeedback(ActionActivity menu, String message) {
        click(menu.findViewById(R.id.BtSendLetter));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(message);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(1, runServices().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The web view's last loaded URL, which the tests fetch to check the page.
     */
    private static String loadedUrl(ChatActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /**
     * Relies on the content view's first child being a ViewGroup whose children are the screen's
     * buttons in order.
     */
    private static View child(Activity activity, int index) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(0)).getChildAt(index);
    }
}
