/*
 * Handles clicks on the fragment's playButton.
 */
package de.torratix.rcp.android.browse;

import android.view.View;

import de.torratix.rcp.android.playback.RendererToggleCommand;

/**
 * Flips the toggle's selected state first, then passes the new state to the toggle command. The
 * state is not reverted on failure.
 */
class PlayToggleListener implements View.OnClickListener {
	final BasePlayerFragment owner;
	PlayToggleListener(BasePlayerFragment owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		// Example: an unselected button becomes selected and execute receives true. The view
		// argument itself is not used.
		boolean b = owner.playButton.isSelected();
		owner.playButton.setSelected(!b);
		new RendererToggleCommand().execute(!b);
	}
}
