/*
 * Renders library entries as list or grid rows, each with a cover, title, optional subtitle and
 * details line, and a menu button. configureImages fixes the layout mode and image-loading
 * options. getView picks the cover source from the item's path: fixed path values map to bundled
 * drawables, and a set prefix is resolved as a drawable resource name. Any other path is loaded
 * asynchronously through the shared image loader.
 */
package de.torratix.rcp.android.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.media.model.Album;
import app.media.model.MediaItem;
import app.media.model.MediaServer;
import app.media.model.MediaTrack;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.torratix.rcp.android.R;
import de.torratix.rcp.android.activity.RcpActivity;

public class LibraryAdapter extends MediaListAdapter
{
	private boolean gridMode = false;
	public DisplayImageOptions displayOptions;

    public LibraryAdapter(Context context, String mode)
	{
		super(context, mode);
		// Defaults to list mode with no caching. placeholderIcon is already set here because the
		// superclass constructor has run.
		configureImages(false, false, 0);
	}

	/**
	 * Layout and list icon size are fixed when a row is inflated, while the options and grid scale
	 * type apply on every bind. Any non-zero cacheInDays only switches disk caching on; the day
	 * count is not passed to the builder.
	 */
	public void configureImages(boolean gridmode, boolean useCache, int cacheInDays)
	{
		this.gridMode = gridmode;

		DisplayImageOptions.Builder displayOptionBuilder = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		.showImageForEmptyUri(placeholderIcon)
		.showImageOnFail(placeholderIcon);

		if (gridmode) displayOptionBuilder.showImageOnLoading(R.drawable.ic_album_art_loading_gridmode);
		else displayOptionBuilder.showImageOnLoading(R.drawable.ic_album_art_loading);

		if (useCache) displayOptionBuilder.cacheInMemory(true);
		if (cacheInDays != 0) displayOptionBuilder.cacheOnDisk(true);
		displayOptions = displayOptionBuilder.build();
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		LibraryViewHolder holder;
		MediaItem item;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			if (gridMode) convertView = inflater.inflate(R.layout.library_griditem_cdobject, parent, false);
			else convertView = inflater.inflate(R.layout.library_listitem_cdobject, parent, false);
			ImageView icon = (ImageView) convertView.findViewById(R.id.item_icon);
			if (!gridMode)
			{
				ViewGroup.LayoutParams iconParams = icon.getLayoutParams();
				// List rows get a square icon of RcpActivity.coverSize pixels; grid rows keep the
				// layout's own size.
				iconParams.width = iconParams.height = RcpActivity.coverSize;
			}
			holder = new LibraryViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.item_title);
			holder.subtitle = (TextView) convertView.findViewById(R.id.item_subtitle);
			holder.details = (TextView) convertView.findViewById(R.id.item_details);
			holder.icon = icon;
			holder.popupButton = convertView.findViewById(R.id.item_popmenu_button);
			if (menuClickListener != null)
				holder.popupButton.setOnClickListener(new LibraryItemClickListener(this));
			convertView.setTag(holder);
		} else {
			holder = (LibraryViewHolder) convertView.getTag();
		}
		item = (MediaItem) getItem(position);
		
		boolean fitIcon = true;
		// A negative coverSize switches covers off. INVISIBLE, unlike GONE, keeps the icon's space
		// in the layout.
		if (RcpActivity.coverSize<0)
		{
			// Hide icon views
			RcpActivity.getImageLoader().cancelDisplayTask(holder.icon);
			holder.icon.setVisibility(View.INVISIBLE);

		} else {		
			
			String iconUri = item.getPath();
			if (holder.icon != null) {

				// Cancels any load still pending for this recycled view, so an earlier item's
				// cover cannot land on the new item.
				RcpActivity.getImageLoader().cancelDisplayTask(holder.icon);

				if (iconUri == null || iconUri.equals("noCover"))
				{
					Drawable cover = ContextCompat.getDrawable(context, placeholderIcon);
					holder.icon.setImageDrawable(cover);
					fitIcon = false;

				} else if (iconUri.equals("folderIcon"))
				{
					Drawable cover = ContextCompat.getDrawable(context, R.drawable.ic_library_folder);
					holder.icon.setImageDrawable(cover);
					fitIcon = false;
				}
				else if (iconUri.equals("bralavioIcon"))
				{
					Drawable cover = ContextCompat.getDrawable(context, R.drawable.ic_bralavio_logo);
					holder.icon.setImageDrawable(cover);
					fitIcon = false;	
				}
				else
				{
					if (iconUri.startsWith("torlenia_service"))
					{
						// An unknown resource name yields null, which clears the image.
						Drawable cover = loadDrawable(context,iconUri);
						holder.icon.setImageDrawable(cover);
						fitIcon = false;						
					} else
					{
						RcpActivity.getImageLoader().displayImage(iconUri, holder.icon, displayOptions);
					}
				}

				holder.icon.setVisibility(View.VISIBLE);

			} else {
				Log.e("LibraryAdapter","holder.ivIcon null");
			}

		}
		holder.title.setText(item.getCategory());
		holder.popupButton.setVisibility(View.VISIBLE);

		// subtitle
		if (item instanceof MediaTrack)
		{
			// Broadcast items show their bitrate instead of a subtitle, and their cover is not
			// stretched.
			if (item.getObjectClass().equals("object.item.audioItem.audioBroadcast"))
			{
				// internet radio
				holder.subtitle.setVisibility(View.GONE);
				holder.details.setText(((MediaTrack)item).getBitrate());
				fitIcon = false;
			}
			else
			{
				holder.subtitle.setText(((MediaTrack)item).getArtist3());
				holder.subtitle.setVisibility(View.VISIBLE);
				holder.details.setText(((MediaTrack)item).getDisplayDuration());
			}
			holder.details.setVisibility(View.VISIBLE);
		}
		else if (item.isAlbum())
		{
			holder.subtitle.setText(((Album)item).getArtist2());
			holder.subtitle.setVisibility(View.VISIBLE);
			holder.details.setVisibility(View.GONE);
		}
		else if (item.isSourceReady())
		{
			holder.subtitle.setVisibility(View.GONE);
			holder.details.setVisibility(View.GONE);
			
		}
		else
		{
			holder.subtitle.setVisibility(View.GONE);
			holder.details.setVisibility(View.GONE);
		}

		// For example, in grid mode a loader-fetched album cover keeps fitIcon true and is
		// stretched with FIT_XY. A placeholder, a bundled drawable or a MediaServer cover is drawn
		// with CENTER_INSIDE instead.
		if (gridMode && item instanceof MediaServer) fitIcon = false;
		if (gridMode)
		{
			holder.icon.setScaleType(fitIcon ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_INSIDE);
		}
		else
		{
			// list mode uses one scale type for all images
			holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}

		// This is refreshed on every bind because recycled rows move between positions;
		// LibraryItemClickListener reads it back.
		holder.popupButton.setTag(position);
		return convertView;
	}
	private static Drawable loadDrawable(Context context, String imageName)
	{
		Drawable img = null;
		if (imageName != null)
		{
			int resourceId = context.getResources().getIdentifier(imageName, "drawable",
					context.getPackageName());

			if (resourceId != 0)
			{
				img = ContextCompat.getDrawable(context, resourceId);
			}
			else Log.e("LibraryAdapter", "Image not found: " + imageName);
		}
		return img;
	}

}
