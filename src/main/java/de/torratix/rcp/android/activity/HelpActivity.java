/*
 * Loads the page named by the torratix_website string into a WebView in onCreate. When the
 * activity is destroyed it can trigger a renderer rescan through RendererRefresher. The rescan
 * decision is made once, in onCreate, from the launching intent's extras and is kept in a field
 * until onDestroy.
 */
package de.torratix.rcp.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import de.torratix.rcp.android.R;
import de.torratix.rcp.android.playback.RendererRefresher;

/**
 * Shows the help page in the wv_news WebView. Started with the extra startRescan set to
 * rescanOnDestroy, it rescans for renderers when it closes.
 */
public class HelpActivity extends Activity {

    /**
     * Set from the startRescan extra; without it closing starts no rescan.
     */
    private boolean rescanOnDestroy = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);
        WebView helpview = (WebView) findViewById(R.id.wv_news);
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // Only that exact string counts. A missing extra gives null, and equals on the literal
            // then returns false, so the flag stays false.
            rescanOnDestroy = "rescanOnDestroy".equals(extras.getString("startRescan"));
        }

        helpview.loadUrl(getString(R.string.torratix_website));
    }

    @Override
    public void onDestroy() {
        if (rescanOnDestroy) {
            new RendererRefresher().refreshRenderer();
        }
        super.onDestroy();
    }

}
