package de.torratix.rcp.android.playback;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import app.player.upnp.UpnpRenderer;

/**
 * Switches to the renderer checked in the selection dialog.
 */
class RendererPickListener implements DialogInterface.OnClickListener {

	final RendererSelector owner;
	final UpnpRenderer[] renderers;

	RendererPickListener(RendererSelector rendererSelector, UpnpRenderer[] renderers) {
		this.owner = rendererSelector;
		this.renderers = renderers;
	}

	/**
	 * This method selects the renderer based on the click actions.
	 * 
	 * @param dialog the DialogInterface object
	 * @param which an integer representing the choice made
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
		// For the positive button, which is a button code, not a list index. The choice is read
		// from the list instead.
		ListView lw = ((AlertDialog)dialog).getListView();
		int index = lw.getCheckedItemPosition();
		String target = renderers[index].getUdn();
		// true only when a different renderer was picked; the current device is then deselected
		// first.
		boolean clearFirst = !owner.currentRenderer.equals(target);
		
		owner.switchRenderer(target, clearFirst);
	}
}
