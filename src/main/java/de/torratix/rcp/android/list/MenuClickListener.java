/*
 * Forwards a menu-button click to the CurrentPlaylistAdapter's menu listener, passing the Integer
 * position stored in the button's tag.
 */
package de.torratix.rcp.android.list;

import android.view.View;

class MenuClickListener implements View.OnClickListener
{
	final CurrentPlaylistAdapter adapter;

	MenuClickListener(CurrentPlaylistAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		adapter.menuClickListener.onItemMenuClick(v, position);
	}

}
