/*
 * These tests check the fields MyIntentService posts on a state request and how the fields of an
 * update reply are written into SettingsManager. The first test feeds a GPS fix to a service built
 * by hand and reads the posted form back from the shared server. The second runs a small local
 * HTTP server that answers each request with the next canned reply and compares the stored
 * settings after each check. Both reset the service's static state before and after each test.
 */
package quanetro.app.com.quanetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quanetro.app.com.quanetro.DispatchTesting.*;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.annotation.Config;

import quanetro.app.com.quanetro.Dialogs.UpdateDialog;
import quanetro.app.com.quanetro.Service.MyIntentService;

/** The form MyIntentService posts, and how its replies land in settings. */
@RunWith(RobolectricTestRunner.class)
public class DispatchRulesTest {

    /**
     * Resets static service fields so trip values and the last check time from another test do not
     * change the form.
     */
    @Before
    public void setUp() throws Exception {
        reset();
    }

    /**
     * Restores the same state for the tests that follow.
     */
    @After
    public void tearDown() throws Exception {
        reset();
    }

    @Test
    @Config(qualifiers = "de-rDE") // a language whose decimal separator is a comma
    public void stateFormCarriesDeviceTripAndGpsFieldsWhileServerModeIsAboveZero() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        grantLocation();
        settings().setInt("server_mode", 2);
        MyIntentService.busystate = 1;
        MyIntentService.tripactive = 0;
        // Two starts in a row leave only one intent queued, as the next check confirms.
        MyIntentService.startStateServiceRequest();
        MyIntentService.startStateServiceRequest();
        Intent intent = shadowOf(app).getNextStartedService();
        assertNull(shadowOf(app).peekNextStartedService());

        // Built by hand instead of through runServices so the GPS fix can be fed between creation
        // and handling.
        IntentServiceController<MyIntentService> service = Robolectric.buildIntentService(MyIntentService.class, intent).create();
        Location at = location(55.76, 37.62);
        at.setSpeed(12.5f);
        at.setBearing(90);
        at.setMock(true);
        fix(at);
        service.handleIntent().destroy();
        // A state request on its own leaves the service timer stopped.
        assertFalse(MyIntentService.timerstarted);

        Map<String, String> form = TestTaxApplication.server.lastForm();
        assertEquals(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress(), form.get("mac"));
        // Even under the German locale, coordinates are sent with a point and six decimals.
        assertEquals("55.760000", form.get("gps_n"));
        assertEquals("37.620000", form.get("gps_e"));
        assertEquals("12.5", form.get("cs"));
        assertEquals("90.0", form.get("cd"));
        assertEquals("55.760000", form.get("cn"));
        assertEquals("37.620000", form.get("ce"));
        assertEquals("1", form.get("mock"));
        assertEquals("1", form.get("busystate"));
        assertEquals("0", form.get("tripactive"));
        assertEquals(app.getPackageName(), form.get("packagename"));
        assertEquals("1", form.get("packageversion"));
        assertEquals("1.0", form.get("build"));
        assertEquals(guid(), form.get("guid"));
        assertTrue(form.get("m"), form.get("m").endsWith("_" + Build.VERSION.RELEASE));
        assertEquals("de", form.get("lang"));

        // With server mode 0 and trip values back at -1, the next form should carry only device
        // fields such as the guid.
        settings().setInt("server_mode", 0);
        MyIntentService.busystate = -1;
        MyIntentService.tripactive = -1;
        MyIntentService.lastcheckstate -= 1000;
        MyIntentService.startStateServiceRequest();
        runServices();
        form = TestTaxApplication.server.lastForm();
        assertEquals(guid(), form.get("guid"));
        for (String field : Arrays.asList("cs", "cd", "cn", "ce", "mock", "busystate", "tripactive"))
            assertFalse(field, form.containsKey(field));
    }

    @Test
    public void replyFieldsLandInSettingsAndANegativeStateKeepsThem() throws Exception {
        // Three replies, served in order, one per request: a full set of values, then one with s
        // -1 and a message, then one with s 1 and zero or empty values.
        Deque<String> replies = new ArrayDeque<>(Arrays.asList(
                "{\"c\":0,\"s\":0,\"sm\":2,\"chat\":1,\"chat_unreaded\":1,\"reg\":1,\"server_registered\":1,"
                        + "\"checkstateinterval\":2.5,\"altserver\":\"http://alt.example/\"}",
                "{\"c\":1,\"m\":\"Notice\",\"s\":-1,\"sm\":0,\"chat\":0,\"chat_unreaded\":0,\"reg\":0,"
                        + "\"server_registered\":0,\"checkstateinterval\":9,\"altserver\":\"http://other.example/\"}",
                "{\"c\":0,\"s\":1,\"sm\":0,\"chat\":0,\"chat_unreaded\":0,\"reg\":0,\"server_registered\":0,"
                        + "\"checkstateinterval\":0,\"altserver\":\"\"}"));
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The request body is read before the reply is sent.
            exchange.getRequestBody().readAllBytes();
            byte[] body = replies.poll().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String old = useServer("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            // After the first reply every value is stored; the second reply with s -1 leaves every
            // stored value as it was and only shows its message.
            String first = "menu=false mode=2 chat=true unread=true register=true server=true interval=2.5 alt=http://alt.example/";
            assertEquals(first, checkUpdate());
            assertEquals(first, checkUpdate());
            assertEquals("Notice", started(UpdateDialog.class).getStringExtra("message"));
            // The third reply applies its flags, but interval 0 and an empty altserver do not
            // replace the stored 2.5 and alternate address.
            assertEquals("menu=true mode=0 chat=false unread=false register=false server=false interval=2.5 alt=http://alt.example/",
                    checkUpdate());
        } finally {
            useServer(old);
            server.stop(0);
        }
    }

    /**
     * Runs one update check and joins the settings a reply can change into one string, so each
     * reply's effect is checked in a single assertion.
     */
    private static String checkUpdate() {
        MyIntentService.startUpdateServiceRequest();
        runServices();
        return "menu=" + settings().getBoolean("server_menu") + " mode=" + settings().getInteger("server_mode")
                + " chat=" + settings().getBoolean("allow_chat") + " unread=" + settings().getBoolean("chat_unreaded")
                + " register=" + settings().getBoolean("allow_menu_register")
                + " server=" + settings().getBoolean("allow_menu_server")
                + " interval=" + settings().getFloat("checkstateintervalf") + " alt=" + settings().getString("altserver");
    }
}
