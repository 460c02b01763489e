/*
 * Calls goBack(true) on the UpnpController and, when that returns false, shows the no-server error
 * toast. The fragment supplies the activity and the message text.
 */
package de.torratix.rcp.android.browse;

import de.torratix.rcp.android.R;
import de.torratix.rcp.android.widget.AlertDialogHelper;
import app.upnp.control.UpnpController;

class ServerCheckTask implements Runnable {
    final LibraryFragment fragment;
    
    ServerCheckTask(LibraryFragment owner) {
        fragment = owner;
    }
    
    @Override
    public void run() {
        UpnpController controller = UpnpController.getInstance();
        
        if (!controller.goBack(true)) {
            AlertDialogHelper.getInstance().showToast(fragment.getActivity(), fragment.getString(R.string.error_no_server));
        }
    }
}
