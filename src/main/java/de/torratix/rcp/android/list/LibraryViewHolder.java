/*
 * Caches one library row's child views so recycled rows skip repeated lookups.
 */
package de.torratix.rcp.android.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class LibraryViewHolder
{
	TextView title;
	TextView subtitle;
	TextView details;
	ImageView icon;
	View popupButton;
}
