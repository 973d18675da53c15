package quanetro.app.com.quanetro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Server menu shown once this device is logged on to the dispatch server.
 */
public class ServerMenuActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_menu);
    }

    /**
     * OrderOfferActivity's Back starts this menu anew, so this one finishes here.
     */
    public void onOrderOfferClick(View view) {
        startActivity(new Intent(this, OrderOfferActivity.class));
        finish();
    }
}
