/*
 * Forwards a playlist row's menu-button click to the adapter's menu listener, passing the position
 * getView stored in the button's tag.
 */
package de.torratix.rcp.android.list;

import android.view.View;

class PlaylistClickListener implements View.OnClickListener {
	
	final PlaylistAdapter adapter;

	PlaylistClickListener(PlaylistAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		adapter.menuClickListener.onItemMenuClick(v, position);
	}
}
