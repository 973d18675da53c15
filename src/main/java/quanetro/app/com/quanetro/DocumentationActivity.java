/*
 * Shows the fixed user guide page in a WebView with JavaScript turned off. The base context is
 * wrapped so Calligraphy fonts apply.
 */
package quanetro.app.com.quanetro;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DocumentationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        WebView mWebView;

        mWebView = (WebView) findViewById(R.id.webView);
        // JavaScript stays disabled, so the guide is shown as static content.
        mWebView.getSettings().setJavaScriptEnabled(false);
        mWebView.loadUrl("http://fleetdocs.example/files/quanetro/guide-ru.htm");
    }
    /**
     * The same Calligraphy wrapping used by the other web screens.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
