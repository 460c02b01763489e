package de.torratix.rcp.android.browse;

import android.view.View;

/**
 * Opens the FM fragment's add-preset dialog.
 */
class HeadphonesClickListener implements View.OnClickListener {
	final FmFragment owner;
	HeadphonesClickListener(FmFragment owner) {
		this.owner = owner;
	}
	public void onClick(View v) {
		owner.showAddPresetDialog();
	}
}
