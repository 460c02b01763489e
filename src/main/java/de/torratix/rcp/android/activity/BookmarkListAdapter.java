/*
 * Adapts NavigationEntry bookmarks to rows that each have an icon, a title and a pop-up menu
 * button. setBookmarks replaces the contents and drops the entry whose path is the last-bookmark
 * marker. getView recycles row views through a BookmarkViewHolder stored as the view tag. Reserved
 * label values select bundled drawables, any other label goes to the shared image loader as a
 * cover URL, and a negative RcpActivity.coverSize hides icons altogether.
 */
package de.torratix.rcp.android.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.torratix.rcp.android.R;
import de.torratix.rcp.android.list.OnItemMenuClickListener;
import de.torratix.rcp.android.mute.AppUtils;

import app.media.model.NavigationEntry;

import java.util.ArrayList;
import java.util.List;

/** List adapter for the bookmarks. */
class BookmarkListAdapter extends ArrayAdapter {
	private final Context context;
	OnItemMenuClickListener listener;

	
	BookmarkListAdapter(OpenBookmarkActivity activity, Context context) {
		super(context, R.layout.bookmark_listitem, new ArrayList<NavigationEntry>());
		this.context = context;
	}

	/**
	 * The entries are copied first and then filtered into the cleared adapter. Synchronizing keeps
	 * two callers from interleaving the clear and the re-add.
	 */
	public synchronized void setBookmarks(List entries) {
		clear();
		ArrayList<NavigationEntry> entryList = new ArrayList<NavigationEntry>(entries);
		for (NavigationEntry item : entryList) // filter rcpBookmarkPath
			if (!item.getPath().equals("lastRcpBookmarkPath"))
				add(item);
		notifyDataSetChanged();
	}
	

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		BookmarkViewHolder viewHolder;
		
		if (view == null) {
		   LayoutInflater inflater = LayoutInflater.from(context);
		   view = inflater.inflate(R.layout.bookmark_listitem, parent, false);
		   
		   // The icon size is set only when a row is inflated, so a recycled row keeps the size it
		   // was created with.
		   int intSize = RcpActivity.coverSize;
		   ImageView iconView = (ImageView) view.findViewById(R.id.item_icon);
		   ViewGroup.LayoutParams p = iconView.getLayoutParams();
		   p.width = intSize;
		   p.height = intSize;
		   
		   viewHolder = new BookmarkViewHolder();
		   viewHolder.titleView = (TextView) view.findViewById(R.id.item_title);
		   viewHolder.iconView = iconView;
		   viewHolder.popMenuButton = view.findViewById(R.id.item_popmenu_button);			
		   // The click listener is attached only at inflation, so a listener set after rows exist
		   // never reaches rows that are recycled from then on.
		   if (listener != null)
			   viewHolder.popMenuButton.setOnClickListener(new RowClickListener(this));
		   view.setTag(viewHolder);
		
		} else viewHolder = (BookmarkViewHolder) view.getTag();

		NavigationEntry mItem = (NavigationEntry) getItem(position);
		
		if (RcpActivity.coverSize < 0) {
		   // Cancelling a pending load first keeps a recycled row from later receiving the image
		   // requested for its earlier position.
		   RcpActivity.getImageLoader().cancelDisplayTask(viewHolder.iconView);
		   viewHolder.iconView.setVisibility(View.GONE);
		   
		} else {
			String coverUrl = null;
			if (mItem != null)
				coverUrl = mItem.getLabel();
			
			if (viewHolder.iconView != null) {						
				RcpActivity.getImageLoader().cancelDisplayTask(viewHolder.iconView);
				// A null entry or the label noCover shows the theme-dependent placeholder, while
				// folderIcon and bralavioIcon map to fixed drawables.
				if (coverUrl == null || coverUrl.equals("noCover")) {
					int iconId = AppUtils.isLightTheme(context) ? 
							R.drawable.ic_no_file_small_light : R.drawable.ic_no_file_small;
					Drawable drawable = ContextCompat.getDrawable(context, iconId);
					viewHolder.iconView.setImageDrawable(drawable);
		
				} else if (coverUrl.equals("folderIcon")) {
					Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_library_folder);
					viewHolder.iconView.setImageDrawable(drawable);
		
				} else if (coverUrl.equals("bralavioIcon")) {
					Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_bralavio_logo);
					viewHolder.iconView.setImageDrawable(drawable);
						
				} else 
					RcpActivity.getImageLoader().displayImage(coverUrl, viewHolder.iconView);
				
				viewHolder.iconView.setVisibility(View.VISIBLE);
			}
		}
		
		viewHolder.titleView.setText(mItem != null ? mItem.toString() : null);
		// The row position is kept on the menu button so a click handler can tell which entry it
		// belongs to.
		viewHolder.popMenuButton.setTag(position);
		
		return view;
	}

	public void setListener(OnItemMenuClickListener list) {
		listener = list;
	}	
}
