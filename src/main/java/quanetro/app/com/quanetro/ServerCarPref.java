package quanetro.app.com.quanetro;

/**
 * Shows the server's car preferences page for this device, loaded the way ChatActivity loads
 * the chat page.
 */
public class ServerCarPref extends ChatActivity {

    @Override
    protected String getPageName() {
        return "carpref";
    }
}
