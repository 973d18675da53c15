package quanetro.app.com.quanetro;

/**
 * Shows the server's registration page for this device, loaded the way ChatActivity loads
 * the chat page.
 */
public class ServerRegisterActivity2 extends ChatActivity {

    @Override
    protected String getPageName() {
        return "registration";
    }
}
