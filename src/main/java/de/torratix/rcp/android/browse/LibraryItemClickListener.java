/*
 * On a click, fetches the UpnpController's current container and shows the fragment's item popup
 * for that container's current entry, anchored at the clicked view. Nothing happens when there is
 * no container or while an action mode is active.
 */
package de.torratix.rcp.android.browse;

import android.view.View;

import app.media.model.MediaContainer;
import app.upnp.control.UpnpController;

class LibraryItemClickListener implements View.OnClickListener {
    final LibraryFragment fragment;
    
    LibraryItemClickListener(LibraryFragment owner) {
        fragment = owner;
    }
    
    @Override
    public void onClick(final View v) {
        UpnpController controller = UpnpController.getInstance();
        MediaContainer container = controller.getCurrentItem();
        
        if (container != null && fragment.actionMode == null) {
            fragment.showItemPopup(v, container.getCurrent());
        }
    }
}
