/*
 * Per-row click handler that forwards the clicked view and its row position to the
 * AlbumTrackAdapter's menuClickListener.
 */
package de.torratix.rcp.android.list;

import android.view.View;

class AlbumTrackClickListener implements View.OnClickListener{

	final AlbumTrackAdapter adapter;

	AlbumTrackClickListener(AlbumTrackAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		// The tag is the position set on this row's menu button in getView.
		int position = (Integer) v.getTag();
		// menuClickListener is read at click time and must be set by then.
		adapter.menuClickListener.onItemMenuClick(v, position);
	}
}
