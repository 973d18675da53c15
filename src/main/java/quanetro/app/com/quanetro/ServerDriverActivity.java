package quanetro.app.com.quanetro;

/**
 * Shows the server's driver page for this device, loaded the way ChatActivity loads
 * the chat page.
 */
public class ServerDriverActivity extends ChatActivity {

    @Override
    protected String getPageName() {
        return "driver";
    }
}
