package de.torratix.rcp.android.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** Holds the views of a bookmark list row. */
class BookmarkViewHolder {
	/**
	 * These are looked up once per inflated row and kept in the row's tag.
	 */
	TextView titleView;
	ImageView iconView;
	View popMenuButton;
}
