/*
 * Stop button handler: each click creates and starts a new BackgroundStarter.
 */
package de.torratix.rcp.android.browse;

import android.view.View;

import de.torratix.rcp.android.playback.BackgroundStarter;

class StopClickListener implements View.OnClickListener {

	StopClickListener(BasePlayerFragment fragment) {
	}


	@Override
	public void onClick(View v) {
		BackgroundStarter starter = new BackgroundStarter();
		starter.start();
	}

}
