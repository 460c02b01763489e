/*
 * Caches one album-track row's child views so recycled rows skip repeated lookups.
 */
package de.torratix.rcp.android.list;

import android.view.View;
import android.widget.TextView;

class AlbumTrackViewHolder
{
	TextView position;
	TextView title;
	TextView duration;
	View popupButton;
}
