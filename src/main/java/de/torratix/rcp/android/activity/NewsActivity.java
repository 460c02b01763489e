/*
 * Shows a web page in a WebView, taken from the "newsfeedURL" extra when given and otherwise a
 * built-in default, with a close button.
 */
package de.torratix.rcp.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;

import de.torratix.rcp.android.R;

public class NewsActivity extends Activity {

    /**
     * Default used when the activity gets no extras or no "newsfeedURL" key.
     */
    private String newsUrl = "http://www.vendor.example";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news);
        WebView newsview = (WebView) findViewById(R.id.wv_news);
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            newsUrl = extras.getString("newsfeedURL", newsUrl);
        }

        newsview.loadUrl(newsUrl);

        Button close = (Button) findViewById(R.id.btn_close);
        close.setOnClickListener(new NewsCloseListener(this));
    }

}
