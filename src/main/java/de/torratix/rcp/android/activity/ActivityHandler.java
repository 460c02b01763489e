/*
 * Receives posted messages for the main activity and dispatches them by their what code. The
 * activity is held only through a weak reference, so a queued message never keeps it alive, and
 * messages that arrive after it is gone are dropped. Most codes call an activity method with
 * msg.obj or msg.arg1 as the argument. Two codes show text in a single shared toast. Codes with no
 * case go to the fragment of the current tab, but only while that fragment is visible.
 */
package de.torratix.rcp.android.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import de.torratix.rcp.android.R;
import de.torratix.rcp.android.browse.TorleniaFragment;
import de.torratix.rcp.android.playback.RendererSelector;
import de.torratix.rcp.android.widget.AlertDialogHelper;

import java.lang.ref.WeakReference;

class ActivityHandler extends Handler {
    /**
     * Raw reference: get() returns the RcpActivity or null once it has been collected, and
     * handleMessage casts the result.
     */
    WeakReference activityRef;

    ActivityHandler(RcpActivity activity) {
        activityRef = new WeakReference(activity);
    }

    @SuppressLint("ShowToast")
    @Override
    public void handleMessage(Message msg) {
        final RcpActivity activity = (RcpActivity) activityRef.get();
        // A collected activity or a null message makes this a silent no-op.
        if (activity == null || msg == null)
            return;
        switch (msg.what) {
            case 0:
                // msg.obj must be a Boolean here; a null obj fails when it is unboxed.
                activity.setProgressIndeterminate((Boolean) msg.obj);
                break;

            case 16:
                // Code 16 is passed back to the activity's own handleMessage instead of to a
                // fragment.
                activity.handleMessage(msg);
                break;

            case 48:
                activity.setRescanMessageVisible((Boolean) msg.obj);
                break;

            case 256:
                activity.setProgressIndeterminate((Boolean) msg.obj);
                // arg1 carries the tab mode, and obj carries the progress flag as in code 0.
                activity.setTabMode(msg.arg1);
                // Current tab may also refresh its title
                final String tag = activity.tabHost.getCurrentTabTag();
                // Assumes every tab fragment is an TorleniaFragment. Another fragment type would
                // throw here.
                final TorleniaFragment fragment = (TorleniaFragment) activity.getSupportFragmentManager()
                        .findFragmentByTag(tag);
                // The title is refreshed only when a fragment with the current tag exists and is
                // visible.
                if (fragment != null) {
                    if (fragment.isVisible()) {
                        fragment.updateTitle();
                    }
                }
                break;

            case 134217728:
                // Switch to the given renderer
                new RendererSelector(activity).switchRenderer((String) msg.obj, true);
                break;

            case 1024:
                final String playlistTag = (String) msg.obj;
                // msg.obj is the tag of the tab to select.
                activity.tabManager.setCurrentTab(playlistTag);
                break;

            case 768:
                final String tagName = activity.tabHost.getCurrentTabTag();
                final TorleniaFragment fr = (TorleniaFragment) activity.getSupportFragmentManager().findFragmentByTag(
                        tagName);
                if (fr != null) {
                    // Refresh the selected tab
                    activity.tabManager.setCurrentTab(tagName, true);
                }
                break;

            case 32:
                final String callMsg = (String) msg.obj;
                // Code 32 shows its text only while startEnabled is set; code 33 below ignores
                // that flag.
                if (activity.startEnabled) {
                    // One Toast is reused, so a new message replaces the text on screen instead of
                    // queueing another toast.
                    if (activity.toast == null) {
                        // Create a new toast, if needed
                        activity.toast = Toast.makeText(activity.getApplicationContext(), callMsg, Toast.LENGTH_SHORT);
                    } else {
                        // Alter an existing toast
                        activity.toast.setText(callMsg);
                    }
                    activity.toast.show();
                }
                break;

            case 64:
                // Reset counter and show unlock message
                if (AbsRcpActivity.trialMode) {
                    activity.resetTrialLimit();
                    final String typeString = (String) msg.obj;
                    final String msgString = activity.getString(R.string.toast_unlock_trial);
                    // msg.obj is the type string inserted before the localized unlock text.
                    AlertDialogHelper.getInstance().showToast(activity, "Acme " + typeString + " " + msgString, 1,
                            true);
                }
                break;

            case 150994944:
                activity.checkBatteryOptimization();
                break;

            case 33:
                // Always show toast
                final String toastMsg = (String) msg.obj;
                // Same reuse of the shared toast as in code 32.
                if (activity.toast == null) {
                    activity.toast = Toast.makeText(activity.getApplicationContext(),
                            toastMsg, Toast.LENGTH_SHORT);
                } else {
                    activity.toast.setText(toastMsg);
                }
                activity.toast.show();
                break;

            default:
                // Pass all other messages to the visible fragment of the current tab
                final String currentTag = activity.tabHost.getCurrentTabTag();
                final TorleniaFragment current = (TorleniaFragment) activity.getSupportFragmentManager()
                        .findFragmentByTag(currentTag);
                // Unhandled codes are dropped when no fragment matches the current tag or it is
                // hidden.
                if (current != null && current.isVisible()) {
                    current.handleMessage(msg);
                }
        }
    }
}
