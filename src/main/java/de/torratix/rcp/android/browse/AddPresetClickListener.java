/*
 * Click listener that keeps its FmFragment and calls showAddPresetDialog on it for every click,
 * ignoring the view.
 */
package de.torratix.rcp.android.browse;

import android.view.View;

/**
 * Opens the FM fragment's add-preset dialog.
 */
class AddPresetClickListener implements View.OnClickListener {
	final FmFragment owner;
	AddPresetClickListener(FmFragment owner) {
		this.owner = owner;
	}
	public void onClick(View v) {
		owner.showAddPresetDialog();
	}
}
