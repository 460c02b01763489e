package de.torratix.rcp.android.list;

import android.view.View;

/**
 * Receives popup menu button clicks; position is the row index stored in the button's tag.
 */
public interface OnItemMenuClickListener {

	/**
	 * Called when a context menu button for a specific item was pressed.
	 * @param clickedView - the menu button that was clicked
	 * @param position - the position of the corresponding menu item
	 */
	void onItemMenuClick(View clickedView, int position);
	
}
