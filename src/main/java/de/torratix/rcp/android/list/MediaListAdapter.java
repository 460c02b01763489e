package de.torratix.rcp.android.list;

import android.content.Context;

import app.media.model.MediaContainer;
import app.media.model.MediaItem;

import de.torratix.rcp.android.R;
import de.torratix.rcp.android.mute.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base for media adapters; items are filtered by their category text, as substring or prefix
 * depending on the filter mode.
 */
public abstract class MediaListAdapter extends FilterableListAdapter
{

	OnItemMenuClickListener menuClickListener;
	int placeholderIcon;
	private boolean containsMatch = true;
	protected Context context;
	/**
	 * Standard Adapter for MediaItems
	 * @param context
	 */
	private MediaListAdapter(Context context)
	{
		// Starts with an empty mutable list, so add and clear can change it in place.
		super(context, 0, new ArrayList<Object>());
		this.context=context;
		// The placeholder icon follows the theme and is used by subclasses for missing covers.
		placeholderIcon = AppUtils.isLightTheme(context)
				? R.drawable.ic_no_file_small_light : R.drawable.ic_no_file_small;
	}

	@Override
	protected boolean matchesFilter(Object value, Object filter) {
		// The filter is the lower-cased string produced by normalizeQuery.
		return matchesQuery((MediaItem) value, (String) filter);
	}

	/**
	 * Clears the list adapter if it already contains items and inserts the given list.
	 * Replaces the given list as the raw data for this adapter.
	 * @param container
	 */
	public synchronized void setItems(MediaContainer container)
	{
	    clear();
	    container.getCurrent().getObjectClass();
	    container.isChanged();
		@SuppressWarnings("unchecked")
		List<MediaItem> items = container.getItems();
		for (MediaItem item : items)
		{
			add(item);
		}
		// A single notification after all adds, because add and clear do not notify while
		// autoNotify is false.
		notifyDataSetChanged();
	}

	/**
	 * Provide a string constant for how filtering should match items.
	 * 
	 * @param mode
	 */
	MediaListAdapter(Context context,String mode) {
		this(context);
		setFilterMode(mode);
	}
	
	/**
	 * append items to result (if startIdx is 0, result gets cleared). 
	 * @param container
	 * @param startIdx
	 */
	@SuppressWarnings("unchecked")
	public synchronized void updateItems(MediaContainer container, int startIdx)
	{
		// -1 means there is nothing to append, so the list is left unchanged.
		if (startIdx == -1) return;
		if (startIdx == 0)
		{
		    clear();
		    container.getCurrent().getObjectClass();
		    container.isChanged();
		}
		List<MediaItem> items = container.getItems();
		// Items before startIdx are taken as already present, so only the tail is added; startIdx
		// 20 with 35 items adds items 20 to 34.
		for (int i=startIdx; i<items.size(); i++)
		{
			add(items.get(i));
		}
		notifyDataSetChanged();
	}


	/**
	 * Set a listener for item context menu buttons.
	 * @param listener
	 */
	public void setMenuClickListener(OnItemMenuClickListener listener)
	{
		this.menuClickListener = listener;
	}

	private void setFilterMode(String mode)
	{
		// Any mode other than "contains" selects prefix matching; a null mode throws.
		containsMatch = mode.equals("contains");
	}

	@Override
	protected String normalizeQuery(CharSequence filter)
	{
		// Uses the same locale lower-casing as the category in matchesQuery, so matching ignores
		// case.
		return filter.toString().toLowerCase(Locale.getDefault());
	}

	protected boolean matchesQuery(MediaItem value, String query)
	{
		String property = value.getCategory().toLowerCase(Locale.getDefault());
		if (containsMatch)
		{
			return property.contains(query);
		}
		else 
		{
			return property.startsWith(query);
		}
	}

}
