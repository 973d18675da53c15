/*
 * Stand-in for the dispatch server that the app's MyIntentService, ChatActivity and server screens
 * talk to. The real server commands taxis and can't be had here; this plain stand-in only keeps
 * enough state for the app's jobs to run against it on loopback:
 *   - GET  <api>registration?guid=G registers device G; GET chat, driver, car, carpref, save, load
 *     and update return a plain page naming the device (chat also lists its lines).
 *   - POST <api>checkupdate, checkstate, feedback, request answer with UpdateResponseData's JSON
 *     fields worked out from the form fields and this state: a registered device may log on (request
 *     "logon"), a logged-on one is told to poll (sm=1), feedback messages are stored, and
 *     checkupdate offers an update while packageversion is older than the newest version (forced
 *     below the optional minimum version).
 * Start: java stubs/dispatch/DispatchServer.java <port> <newest version> [<minimum version>]
 * Tests: DispatchServer.start(port, newestVersion) (port 0 picks a free one, see port()).
 */
package dispatch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DispatchServer {

    public static final String API = "/dispatch/quanetro/api/";
    /** Seconds between state checks asked of a logged-on device. */
    static final float CHECK_STATE_INTERVAL = 5;
    static final List<String> POSTS = Arrays.asList("checkupdate", "checkstate", "feedback", "request");
    static final List<String> PAGES = Arrays.asList("chat", "registration", "driver", "car",
            "carpref", "save", "load", "update");

    private final HttpServer mServer;
    private final int mNewestVersion;
    private final int mMinimumVersion;
    private final Set<String> mRegistered = new HashSet<>();
    private final Set<String> mLoggedOn = new HashSet<>();
    /** Chat lines per device, and how many of them the device has seen on its chat page. */
    private final Map<String, List<String>> mChat = new HashMap<>();
    private final Map<String, Integer> mChatSeen = new HashMap<>();
    private final List<String> mFeedback = new ArrayList<>();
    private Map<String, String> mLastForm = new HashMap<>();

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java stubs/dispatch/DispatchServer.java <port> <newest version>"
                    + " [<minimum version>]");
            System.exit(2);
        }
        int minimum = args.length > 2 ? Integer.parseInt(args[2]) : 0;
        DispatchServer server = start(Integer.parseInt(args[0]), Integer.parseInt(args[1]), minimum);
        System.out.println("Dispatch stand-in on http://127.0.0.1:" + server.port() + API);
    }

    public static DispatchServer start(int port, int newestVersion) throws IOException {
        return start(port, newestVersion, 0);
    }

    public static DispatchServer start(int port, int newestVersion, int minimumVersion) throws IOException {
        return new DispatchServer(port, newestVersion, minimumVersion);
    }

    private DispatchServer(int port, int newestVersion, int minimumVersion) throws IOException {
        mNewestVersion = newestVersion;
        mMinimumVersion = minimumVersion;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext(API, this::handle);
        mServer.start();
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Feedback messages received so far, oldest first. */
    public synchronized List<String> feedback() {
        return new ArrayList<>(mFeedback);
    }

    /** Form fields of the last POST received. */
    public synchronized Map<String, String> lastForm() {
        return new HashMap<>(mLastForm);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath().substring(API.length());
            String method = exchange.getRequestMethod();
            if ("POST".equals(method) && POSTS.contains(name)) {
                mLastForm = parseForm(readAll(exchange.getRequestBody()));
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + API;
                send(exchange, 200, "application/json", answer(name, mLastForm, base));
            } else if ("GET".equals(method) && PAGES.contains(name)) {
                String guid = parseForm(exchange.getRequestURI().getRawQuery()).get("guid");
                if (guid == null || guid.isEmpty())
                    send(exchange, 400, "text/plain", "No device guid given.\n");
                else
                    send(exchange, 200, "text/plain", page(name, guid));
            } else {
                send(exchange, 404, "text/plain", "Not found: " + method + " " + name + "\n");
            }
        } finally {
            exchange.close();
        }
    }

    private String answer(String name, Map<String, String> form, String base) {
        String guid = form.getOrDefault("guid", "");
        int c = 0;
        String m = null;
        int update = 0;
        String url = null;
        if ("checkupdate".equals(name) && version(form) < mNewestVersion) {
            c = version(form) < mMinimumVersion ? 2 : 1;
            m = "Version " + mNewestVersion + " is available for device " + guid + ".";
            update = 1;
            url = base + "update?guid=" + guid;
        } else if ("feedback".equals(name)) {
            mFeedback.add(form.getOrDefault("message", ""));
        } else if ("request".equals(name) && "logon".equals(form.get("request")) && mRegistered.contains(guid)) {
            mLoggedOn.add(guid);
            chat(guid).add("Dispatcher: device " + guid + " is logged on.");
            c = 1;
            m = "Device " + guid + " is logged on.";
        }
        boolean registered = mRegistered.contains(guid);
        boolean loggedOn = mLoggedOn.contains(guid);
        StringBuilder json = new StringBuilder("{");
        json.append("\"c\":").append(c);
        if (m != null)
            json.append(",\"m\":").append(quote(m));
        // Without a device guid the state can't be told: s=-1 asks the app to keep its settings.
        json.append(",\"s\":").append(guid.isEmpty() ? -1 : 1);
        json.append(",\"sm\":").append(loggedOn ? 1 : 0);
        json.append(",\"chat\":").append(registered ? 1 : 0);
        json.append(",\"chat_unreaded\":").append(chat(guid).size() > mChatSeen.getOrDefault(guid, 0) ? 1 : 0);
        json.append(",\"reg\":").append(registered ? 0 : 1);
        json.append(",\"server_registered\":").append(registered ? 1 : 0);
        json.append(",\"checkstateinterval\":").append(loggedOn ? CHECK_STATE_INTERVAL : 0);
        json.append(",\"altserver\":\"\"");
        json.append(",\"update\":").append(update);
        if (url != null)
            json.append(",\"url\":").append(quote(url));
        return json.append("}").toString();
    }

    private String page(String name, String guid) {
        StringBuilder text = new StringBuilder();
        if ("registration".equals(name)) {
            mRegistered.add(guid);
            text.append("Device ").append(guid).append(" is registered.\n");
        } else {
            text.append(name).append(" page of device ").append(guid).append('\n');
        }
        if ("chat".equals(name)) {
            for (String line : chat(guid))
                text.append(line).append('\n');
            mChatSeen.put(guid, chat(guid).size());
        }
        return text.toString();
    }

    private List<String> chat(String guid) {
        return mChat.computeIfAbsent(guid, k -> new ArrayList<>());
    }

    private static int version(Map<String, String> form) {
        try {
            return Integer.parseInt(form.getOrDefault("packageversion", ""));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Parses a form body or query string; the app's bodies start with '&'. */
    static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        if (text == null)
            return form;
        for (String pair : text.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\')
                out.append('\\').append(ch);
            else if (ch < 0x20)
                out.append(String.format("\\u%04x", (int) ch));
            else
                out.append(ch);
        }
        return out.append('"').toString();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toString(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
