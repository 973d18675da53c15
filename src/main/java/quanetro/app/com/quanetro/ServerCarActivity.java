package quanetro.app.com.quanetro;

/**
 * Shows the server's car page for this device, loaded the way ChatActivity loads
 * the chat page.
 */
public class ServerCarActivity extends ChatActivity {

    @Override
    protected String getPageName() {
        return "car";
    }
}
