/*
 * Click listener that forwards a button press to the owning OpenPlaylistActivity's
 * confirmAddAllToLibrary; the clicked view itself is not used.
 */
package de.torratix.rcp.android.activity;

import android.view.View;

class AddAllClickListener implements View.OnClickListener {
	final OpenPlaylistActivity activity;

	AddAllClickListener(OpenPlaylistActivity activity) {
		this.activity = activity;
	}

	/**
	 * Handles the '+' button by asking whether all listed items shall be added.
	 */
	public void onClick(View addButton) {
		activity.confirmAddAllToLibrary();
	}

}
