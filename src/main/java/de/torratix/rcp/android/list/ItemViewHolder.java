package de.torratix.rcp.android.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ItemViewHolder
{
	TextView title;
	TextView subtitle;
	TextView duration;
	TextView position;
	ImageView icon;
	View fakePadding;
	/**
	 * Path of the cover last shown; it starts empty, so any non-empty path triggers a load.
	 */
	String coverKey = "";
}
