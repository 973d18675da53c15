package quanetro.app.com.quanetro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import quanetro.app.com.quanetro.Service.MyIntentService;
import quanetro.app.com.quanetro.Utilities.Managers.SettingsManager;

/**
 * Logs this device on to the dispatch server: sends "logon" through MyIntentService and follows
 * request_status (1 pending, 2 answered, 3 no usable reply). On 2 the device counts as logged on
 * and the server menu opens; on 3 the failure is shown with a button to try again.
 */
public class ServerLogonActivity extends BaseAppCompatActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private TextView mStatus;
    private Button mRetry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_logon);
        mStatus = (TextView) findViewById(R.id.server_logon_status);
        mRetry = (Button) findViewById(R.id.server_logon_retry);
        SettingsManager.getInstance().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        logon();
    }

    @Override
    protected void onDestroy() {
        SettingsManager.getInstance().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    private void logon() {
        mStatus.setText(R.string.server_logon_pending);
        mRetry.setVisibility(View.GONE);
        MyIntentService.startRequestS("logon", null, null);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (!"request_status".equals(key))
            return;
        int status = SettingsManager.getInstance().getInteger("request_status");
        if (status == 2) {
            SettingsManager.getInstance().setInt("logon_status", 1);
            startActivity(new Intent(this, ServerMenuActivity.class));
            finish();
        } else if (status == 3) {
            mStatus.setText(R.string.server_logon_failed);
            mRetry.setVisibility(View.VISIBLE);
        }
    }

    public void onRetryClick(View view) {
        logon();
    }
}
