/*
 * Collects the items that the library fragment's current adapter reports when the dialog button is
 * pressed and queues them together through one AddToQueueCommand. The command's result selects the
 * toast text. Afterwards, an expanded search action view is collapsed.
 */
package de.torratix.rcp.android.browse;

import android.content.DialogInterface;

import de.torratix.rcp.android.R;
import de.torratix.rcp.android.playback.AddToQueueCommand;
import de.torratix.rcp.android.widget.AlertDialogHelper;
import app.media.model.MediaItem;

import java.util.ArrayList;

class AddAllDialogListener implements DialogInterface.OnClickListener {
    final LibraryFragment fragment;
    
    AddAllDialogListener(LibraryFragment owner) {
        fragment = owner;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Items are gathered in adapter order through getCount and getItem. An empty adapter
        // yields an empty array that is still passed to the command.
        ArrayList tracks = new ArrayList();
        
        for (int i=0; i < fragment.currentAdapter.getCount(); i++) {
            MediaItem loopItem = (MediaItem)fragment.currentAdapter.getItem(i);
            tracks.add(loopItem);
        }
        
        int resourceId;
        AddToQueueCommand builder = new AddToQueueCommand((MediaItem[]) 
                tracks.toArray(new MediaItem[tracks.size()]));

        // Any false result from execute is reported with the free version limit message.
        if (builder.execute()) {
            resourceId = R.string.library_add_all;
        } else {
            resourceId = R.string.free_version_limit;
        }
        
        String message = fragment.getString(resourceId);
        AlertDialogHelper.getInstance().showToast(fragment.getActivity(), message);
        
        // Only an expanded search view is collapsed. When the fragment has no search menu item,
        // this step is skipped.
        if (fragment.searchMenuItem != null && fragment.searchMenuItem.isActionViewExpanded()) {
            fragment.searchMenuItem.collapseActionView();
        }
    }
}
