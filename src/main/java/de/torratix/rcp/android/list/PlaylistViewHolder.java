/*
 * Caches a playlist row's views and the last bound cover path, which starts out empty.
 */
package de.torratix.rcp.android.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class PlaylistViewHolder
{
	TextView title;
	TextView subtitle;
	TextView duration;
	ImageView icon;
	ImageView dragHandle;
	View fakePadding;
	View popupButton;
	String coverKey = "";
}
