/*
 * Shows the bundled English license page from the app's assets in a WebView, reusing the help
 * layout and its wv_news view.
 */
package de.torratix.rcp.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import de.torratix.rcp.android.R;

public class LicenseActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);
        WebView newsview = (WebView) findViewById(R.id.wv_news);
        newsview.loadUrl("file:///android_asset/license_en.html");
    }

}
