/*
 * Handles clicks in the navigation drawer. The row position selects one action: refresh renderers,
 * pick a renderer, open options, open help, open the website, or quit. After any click the row's
 * highlight is cleared and the drawer is closed.
 */
package de.torratix.rcp.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import de.torratix.rcp.android.R;
import de.torratix.rcp.android.playback.RendererRefresher;
import de.torratix.rcp.android.playback.RendererSelector;

class DrawerItemClickListener implements AdapterView.OnItemClickListener {
    final RcpActivity activity;

    DrawerItemClickListener(RcpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Positions follow the drawer rows 0 to 5. Any other position runs no action but still
        // clears the highlight and closes the drawer.
        switch (position) {
            case 0: // Refresh UPNP device list
                new RendererRefresher().refreshRenderer();
                break;

            case 1: // Change UPNP renderer
                new RendererSelector(activity).show();
                break;

            case 2: // Options
                final Intent intent = new Intent(activity, RcpPreferencesActivity.class);
                // Request code 1: the result comes back from RcpPreferencesActivity, whose back
                // handler may add a REQUEST_RESULT extra.
                activity.startActivityForResult(intent, 1);
                break;

            case 3: // Help
                activity.startActivity(new Intent(activity, HelpActivity.class));
                break;

            case 4: // Visit website
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(activity.getString(R.string.torratix_website))));
                } catch (final ActivityNotFoundException ex) {
                    // No browser
                }
                break;

            case 5: // Quit the app
                // The drawer cleanup below still runs after shutdown is requested.
                activity.shutdown();
                break;
        }

        // Get rid of the selection highlighting, so that the appearance is less
        // confusing
        activity.drawerList.setItemChecked(position, false);
        activity.drawerLayout.closeDrawer(activity.drawerList);
    }
}
