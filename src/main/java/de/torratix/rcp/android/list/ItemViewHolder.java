/*
 * Holds one row's views plus the last shown cover key, which starts out empty.
 */
package de.torratix.rcp.android.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ItemViewHolder
{
	TextView status;
	TextView duration;
	TextView title;
	TextView subtitle;
	ImageView icon;
	View popupButton;
	String coverKey = "";
}
