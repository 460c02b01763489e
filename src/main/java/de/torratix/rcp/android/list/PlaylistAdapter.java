/*
 * Renders open-playlist rows with a cover, title, subtitle, duration or bitrate, a drag handle for
 * tracks and a menu button. Each holder remembers the cover path it last bound, so rebinding a row
 * to the same path skips cancelling and reloading the image. Non-track entries hide the subtitle,
 * duration and drag handle and show a padding view in the handle's place.
 */
package de.torratix.rcp.android.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.media.model.MediaItem;
import app.media.model.MediaTrack;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.torratix.rcp.android.R;
import de.torratix.rcp.android.activity.RcpActivity;

public class PlaylistAdapter extends MediaListAdapter
{
	/**
	 * Field initializers run after the superclass constructor, so placeholderIcon already holds
	 * the theme's drawable here. These options show it while loading and for an empty path.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true)
			.showImageOnLoading(placeholderIcon)
			.showImageForEmptyUri(placeholderIcon)
			.build();

	public PlaylistAdapter(Context context, String mode)
	{
		super(context, mode);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		PlaylistViewHolder holder;
		MediaItem item;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.open_playlist_listitem, parent, false);
			ImageView icon = (ImageView) convertView.findViewById(R.id.item_icon);
			ViewGroup.LayoutParams iconParams = icon.getLayoutParams();
			// The icon is sized once at inflation to a square of RcpActivity.coverSize pixels.
			iconParams.width = iconParams.height = RcpActivity.coverSize;
			holder = new PlaylistViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.item_title);
			holder.subtitle = (TextView) convertView.findViewById(R.id.item_subtitle);
			holder.duration = (TextView) convertView.findViewById(R.id.item_duration);
			holder.icon = icon;
			holder.dragHandle = (ImageView) convertView.findViewById(R.id.dslv_drag_handle);
			holder.fakePadding = convertView.findViewById(R.id.item_fake_padding);
			holder.popupButton = convertView.findViewById(R.id.item_popmenu_button);
			if (menuClickListener != null)
				holder.popupButton.setOnClickListener(new PlaylistClickListener(this));
			convertView.setTag(holder);
		} else {
			holder = (PlaylistViewHolder) convertView.getTag();
		}
		// Only non-negative positions are bound; any other position returns the view as inflated
		// or recycled.
		if(position>-1) {
			item = (MediaItem) getItem(position);
			if (RcpActivity.coverSize<0) {
				// Hide icon views
				RcpActivity.getImageLoader().cancelDisplayTask(holder.icon);
				holder.icon.setVisibility(View.GONE);
			} else {
				String iconUri = item.getPath();
				// For example, a row last bound to path P and rebound to P skips this block, while
				// a rebind to Q cancels, loads Q and records Q. A null path is recorded as an
				// empty string, which never equals null, so null paths reload on every bind.
				if (holder.icon != null && !holder.coverKey.equals(iconUri)) {
					RcpActivity.getImageLoader().cancelDisplayTask(holder.icon);
					// Entries whose object class is de.torratix.playlist load with the placeholder
					// options; others use the loader defaults.
					if (iconUri != null && iconUri.equals("noCover")) {
						Drawable cover = ContextCompat.getDrawable(context, placeholderIcon);
						holder.icon.setImageDrawable(cover);
					} else if (item.getObjectClass().equals("de.torratix.playlist")) {
						RcpActivity.getImageLoader().displayImage(iconUri, holder.icon, displayOptions);
					} else {
						RcpActivity.getImageLoader().displayImage(iconUri, holder.icon);
					}
					holder.icon.setVisibility(View.VISIBLE);
					holder.coverKey = (iconUri == null ? "" : iconUri); // not null
				}
			}
			holder.title.setText(item.getCategory());

			// subtitle
			if (item instanceof MediaTrack)
			{
				if (item.getObjectClass().equals("object.item.audioItem.audioBroadcast"))
				{
					holder.subtitle.setVisibility(View.GONE);
					holder.duration.setText(((MediaTrack)item).getBitrate());
				}
				else
				{
					holder.subtitle.setText(((MediaTrack)item).getArtist3());
					holder.subtitle.setVisibility(View.VISIBLE);
					holder.duration.setText(((MediaTrack)item).getDisplayDuration());
				}
				// Only tracks get a drag handle; fakePadding is shown in its place for other
				// entries.
				holder.dragHandle.setVisibility(View.VISIBLE);
				holder.fakePadding.setVisibility(View.GONE);
				holder.duration.setVisibility(View.VISIBLE);

			} else {
				holder.subtitle.setVisibility(View.GONE);		
				holder.duration.setVisibility(View.GONE);
				holder.dragHandle.setVisibility(View.GONE);
				holder.fakePadding.setVisibility(View.VISIBLE);
			}
			
			// Reset on every bind so PlaylistClickListener reports this row's current position.
			holder.popupButton.setTag(position);
		}
		return convertView;
	}

}
