/*
 * Menu screen for server-side order settings. Each button opens one server screen and leaves this
 * menu on the back stack, so returning from that screen lands here again. The back button opens
 * ServerMenuActivity explicitly and then finishes this screen.
 */
package quanetro.app.com.quanetro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class OrderOfferActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_offer);
    }

    /**
     * Opens the server menu and closes this screen instead of simply popping the back stack, so
     * the server menu appears even when it is not the previous entry.
     */
    public void onBackClick(View view) {
        startActivity(new Intent(this, ServerMenuActivity.class));
        finish();
    }

    public void onDriverClick(View view) {
        startActivity(new Intent(this, ServerDriverActivity.class));
    }

    public void onCarClick(View view) {
        startActivity(new Intent(this, ServerCarActivity.class));
    }

    public void onCarPrefClick(View view) {
        startActivity(new Intent(this, ServerCarPref.class));
    }

    public void onSaveClick(View view) {
        startActivity(new Intent(this, ServerSaveActivity.class));
    }

    public void onLoadClick(View view) {
        startActivity(new Intent(this, ServerLoadActivity.class));
    }

}
