/*
 * Renders album track rows showing a two-digit running number, the track's category text and its
 * display duration. Rows are recycled through a holder kept in the view's tag, and the menu
 * button's tag carries the row position for the click listener.
 */
package de.torratix.rcp.android.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.media.model.MediaItem;
import app.media.model.MediaTrack;

import de.torratix.rcp.android.R;

/**
 * A list adapter to display tracks (MediaTrack instances)
 * in a {@link android.widget.ListView ListView}.
 * 
 */
public class AlbumTrackAdapter extends MediaListAdapter
{
	public AlbumTrackAdapter(Context context, String mode)
	{
		super(context, mode);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		AlbumTrackViewHolder holder;
		MediaItem item;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.library_listitem_albumtrack, parent, false);
			holder = new AlbumTrackViewHolder();
			holder.position = (TextView) convertView.findViewById(R.id.item_position);
			holder.title = (TextView) convertView.findViewById(R.id.item_title);
			holder.duration = (TextView) convertView.findViewById(R.id.item_duration);
			holder.popupButton = convertView.findViewById(R.id.item_popmenu_button);
			// The click listener is attached only when a row is first inflated, so recycled rows
			// keep whatever listener they got then.
			if (menuClickListener != null)
				holder.popupButton.setOnClickListener(new AlbumTrackClickListener(this));
			convertView.setTag(holder);
		} else {
			holder = (AlbumTrackViewHolder) convertView.getTag();
		}
		item = (MediaItem) getItem(position);
		if (item instanceof MediaTrack)
		{
			MediaTrack track = (MediaTrack) item;
			// The number comes from the visible position, not from track data: position 0 shows
			// "01", position 11 shows "12", and position 99 shows "100".
			holder.position.setText(String.format("%02d", position+1));
			holder.title.setText(track.getCategory());
			holder.duration.setText(track.getDisplayDuration());
			holder.popupButton.setTag(position);
		}
		return convertView;
	}

}
