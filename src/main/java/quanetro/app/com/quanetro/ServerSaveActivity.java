package quanetro.app.com.quanetro;

/**
 * Shows the server's save page for this device, loaded the way ChatActivity loads
 * the chat page.
 */
public class ServerSaveActivity extends ChatActivity {

    @Override
    protected String getPageName() {
        return "save";
    }
}
