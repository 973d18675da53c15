/*
 * Shows a server page inside a WebView. The page URL is built from server_api_url, the page name,
 * the device identifier and language, and the theme and language settings, with sign=1.
 * JavaScript, geolocation, automatic popup windows and image loading are turned on. Subclasses
 * pick a different page by overriding getPageName. The base context is wrapped for Calligraphy
 * fonts.
 */
package quanetro.app.com.quanetro;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import quanetro.app.com.quanetro.Utilities.Managers.Base.DeviceManager;
import quanetro.app.com.quanetro.Utilities.Managers.SettingsManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ChatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        WebView mWebView;

        mWebView = (WebView) findViewById(R.id.webView);
        // A transparent background lets the activity theme show behind the page while it loads.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.getSettings().setBlockNetworkImage(false);

        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);

        DeviceManager dm = new DeviceManager();
        String surl = SettingsManager.getInstance().getString("server_api_url");
        // Example: with getPageName() returning "chat", the result is the api url followed by
        // "chat?guid=…&lang=…&theme=…&language=…&sign=1".
        surl += getPageName() + "?guid=" + dm.getUniqueIdentifier()+"&lang="+dm.getLanguage()+"&theme="+SettingsManager.getInstance().getString("key_color_theme");
        surl+= "&language="+SettingsManager.getInstance().getString("key_language")+"&sign=1";
        mWebView.loadUrl(surl);
    }

    /**
     * Name of the server page shown here; the server section's screens override it.
     */
    protected String getPageName() {
        return "chat";
    }

    /**
     * Wrapping the base context lets Calligraphy apply its fonts to every view this activity
     * inflates.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
