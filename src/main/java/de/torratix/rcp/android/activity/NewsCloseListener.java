/*
 * Close button of the news screen: it finishes the news activity and starts RcpActivity.
 */
package de.torratix.rcp.android.activity;

import android.content.Intent;
import android.view.View;

class NewsCloseListener implements View.OnClickListener {
    final NewsActivity activity;

    NewsCloseListener(NewsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Close these news and start home activity.
        activity.finish();
        final Intent rcpIntent = new Intent(activity, RcpActivity.class);
        activity.startActivity(rcpIntent);
    }
}
