/*
 * Fills a list with the tracks of a MediaContainer and draws each row with title, artist, duration
 * and a cover image loaded through RcpActivity's image loader. setItems replaces the contents and
 * updateSelection moves the highlighted position; both redraw through notifyDataSetChanged, and
 * getView then builds the highlighted row afresh. Each row caches its child views in an
 * ItemViewHolder stored as the view tag, and the holder's coverKey prevents reloading an unchanged
 * cover. The cover size and the menu click listener come from shared state at the moment a holder
 * is created.
 */
package de.torratix.rcp.android.list;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.torratix.rcp.android.R;
import de.torratix.rcp.android.activity.RcpActivity;

import java.util.ArrayList;
import java.util.List;

import app.media.model.LevelFlag;
import app.media.model.MediaContainer;
import app.media.model.MediaItem;
import app.media.model.MediaTrack;

/**
 * Adapter for playlist rows. The row whose position equals the selection level is always freshly
 * inflated and highlighted, and it is remembered as selectedView.
 */
@SuppressWarnings("rawtypes")
public class CurrentPlaylistAdapter extends MediaListAdapter {

	/**
	 * Starts at level 1, enabled. The level is compared directly with row positions.
	 */
	private LevelFlag selection = new LevelFlag(1, true);
	/**
	 * Returned by getSelectedView and null until the selected position is first drawn. After the
	 * selection moves, it keeps the old view until getView draws the new selected position.
	 */
	private View selectedView;
	/**
	 * Colour resource id used for every title that is not selected.
	 */
	private int textColorAttr;

	/**
	 * Synchronized on the adapter, so concurrent setItems calls cannot interleave their clear and
	 * add steps.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public synchronized void setItems(MediaContainer list) {
		// Every expanded item must be a MediaTrack, or the cast in the loop throws
		// ClassCastException.
		clear();
		list.getCurrent().getObjectClass();
		list.isChanged();
		// The loop runs over a copy of the expanded items.
		List<Object> liste = new ArrayList<Object>(list.getExpandedItems());
		for (Object mediaObject : liste) {
			add((MediaTrack) mediaObject);
		}
		notifyDataSetChanged();
	}

	public CurrentPlaylistAdapter(Context context) {
		// Passes the "contains" filter mode on to MediaListAdapter.
		this(context, "contains");
	}

	public CurrentPlaylistAdapter(Context context, String filterMode) {
		super(context, filterMode);
		TypedValue tv = new TypedValue();
		Resources.Theme theme = context.getTheme();
		theme.resolveAttribute(R.attr.playlistTextColor, tv, true);
		// Keeps the resource id resolved from the theme's playlistTextColor, with references
		// followed.
		textColorAttr = tv.resourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		LayoutInflater inflater = LayoutInflater.from(context);
		// The selected row never reuses convertView, so it always starts from a fresh layout.
		if (selection.getLevel() == position) {
			// Selektierten Titel hervorheben
			convertView = inflater.inflate(R.layout.playlist_listitem, parent, false);
			holder = createHolder(convertView);
			// The highlight uses the fixed amm_holo_blue_light colour, not a theme attribute.
			holder.title.setTextColor(getContext().getResources().getColor(R.color.amm_holo_blue_light));
			selectedView = convertView;
		} else {
			// The highlighted view is never recycled for another row, so its highlight colour
			// cannot leak into other rows.
			if (convertView != null && convertView != selectedView) {
				// Resetting the colour also removes the highlight from a view that was selected
				// before the selection moved and is now being recycled.
				holder = (ItemViewHolder) convertView.getTag();
				holder.title.setTextColor(getContext().getResources().getColor(textColorAttr));
			} else {
				// A fresh inflation covers two cases: no recycled view, or the selected view
				// offered back for another row.
				convertView = inflater.inflate(R.layout.playlist_listitem, parent, false);
				holder = createHolder(convertView);
				holder.title.setTextColor(getContext().getResources().getColor(textColorAttr));
			}
		}
		// getItem returns the MediaTrack added in setItems, so the MediaTrack casts below hold.
		MediaItem item = (MediaItem) getItem(position);
		// A negative cover size hides the icon. It also cancels any pending load, so a late image
		// cannot appear in a recycled row.
		if (RcpActivity.coverSize < 0) {
			RcpActivity.getImageLoader().cancelDisplayTask(holder.icon);
			holder.icon.setVisibility(View.GONE);
		} else {
			String uri = item.getPath();
			if (holder.icon != null) {
				// coverKey remembers the last path shown, so an unchanged cover is not reloaded.
				if (!holder.coverKey.equals(uri)) {

					RcpActivity.getImageLoader().cancelDisplayTask(holder.icon);
					// The path "noCover" shows the placeholder icon instead of loading an image.
					if (uri != null && (uri.equals("noCover"))) {
						Drawable drawable = ContextCompat.getDrawable(context, placeholderIcon);
						holder.icon.setImageDrawable(drawable);
					} else {
						RcpActivity.getImageLoader().displayImage(uri, holder.icon);
					}
					// Made visible again because the same view may have been hidden while
					// coverSize was negative.
					holder.icon.setVisibility(View.VISIBLE);
					// A null path is stored as the empty string, so coverKey stays non-null for
					// the equals call above.
					holder.coverKey = uri == null ? "" : uri;
				}
			}
		}
		
		holder.title.setText(item.getCategory());
		holder.subtitle.setText(((MediaTrack) item).getArtist3());
		holder.duration.setText(((MediaTrack) item).getDisplayDuration());
		// The tag carries the row position for the menu button's click handler.
		holder.popupButton.setTag(position);
		// Only rows that are not selected have their status text and drawable cleared.
		if (selection.getLevel() != position) {
			// A recycled view may still show the status of its earlier row, so rows that are not
			// selected are blanked. The selected row is always freshly inflated.
			holder.status.setText("");
			holder.status.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		return convertView;
	}

	/**
	 * May be null before the selected position has been drawn.
	 */
	public View getSelectedView() {
		return selectedView;
	}

	/**
	 * Example: with level 1 stored, a flag with level 1 and enabled false changes nothing. A flag
	 * with level 3 copies both level and enabled, then redraws so that getView highlights row 3.
	 */
	public void updateSelection(LevelFlag levelFlag) {
		// Only a level change triggers a redraw. A change to the enabled flag alone is ignored.
		if (levelFlag.getLevel() != selection.getLevel()) {
			selection.setLevel(levelFlag.getLevel());
			selection.setEnabled(levelFlag.isEnabled());
			notifyDataSetChanged();
		}
	}

	/**
	 * Builds the holder, sizes the icon and stores the holder as the view tag so that getView can
	 * reuse it for recycled rows.
	 */
	private ItemViewHolder createHolder(View convertView) {
		ImageView icon = (ImageView) convertView.findViewById(R.id.item_icon);
		ViewGroup.LayoutParams lp = icon.getLayoutParams();
		// The icon is sized square to coverSize once, when the holder is created.
		lp.width = lp.height = RcpActivity.coverSize;
		ItemViewHolder holder = new ItemViewHolder();
		holder.title = (TextView) convertView.findViewById(R.id.item_title);
		holder.subtitle = (TextView) convertView.findViewById(R.id.item_subtitle);
		holder.duration = (TextView) convertView.findViewById(R.id.item_duration);
		holder.status = (TextView) convertView.findViewById(R.id.item_status);
		holder.icon = icon;
		holder.popupButton = convertView.findViewById(R.id.item_popmenu_button);
		// The menu listener is attached only if menuClickListener is already set when the row is
		// inflated.
		if (menuClickListener != null) {
			// A new MenuClickListener is created per row, each holding this adapter.
			holder.popupButton.setOnClickListener(new MenuClickListener(this));
		}
		convertView.setTag(holder);
		return holder;
	}
}
