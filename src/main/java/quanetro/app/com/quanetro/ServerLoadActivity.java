package quanetro.app.com.quanetro;

/**
 * Shows the server's load page for this device, loaded the way ChatActivity loads
 * the chat page.
 */
public class ServerLoadActivity extends ChatActivity {

    @Override
    protected String getPageName() {
        return "load";
    }
}
