/*
 * Caches one settings row's title and value views as its view tag.
 */
package de.torratix.rcp.android.browse;

import android.widget.TextView;

class RowViews {
	TextView titleView;
	TextView valueView;
}
