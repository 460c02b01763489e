package de.torratix.rcp.android.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

/**
 * A filterable list adapter to display media items (MediaItem instances) in a
 * {@link android.widget.ListView ListView}.
 */
public abstract class FilterableListAdapter extends BaseAdapter implements Filterable
{
	/**
	 * items holds all data; visibleItems is the filtered copy that getCount and getItem read.
	 */
	List items;
	List visibleItems;
	CharSequence filterText;
	/**
	 * Set by notifyDataSetChanged to force a refilter even when the text is unchanged; guarded by
	 * lock.
	 */
	Boolean refilterRequested = false;
	private boolean autoNotify = false;
	private Context context;
	private Filter filter;
	final Object lock = new Object();

	/**
	 * Constructs a list adapter.
	 * 
	 */
	public FilterableListAdapter(Context context, int layout, List items)
	{
		this(context, layout, 0, items);
	}

	public FilterableListAdapter(Context context, int layout,int layout2,
			List items)
	{
		super();
		this.context=context;
		LayoutInflater.from(context);
		// A given list is used as is, not copied, so the caller shares it with the adapter.
		this.items = (items == null ? new ArrayList() : items);
		this.visibleItems = new ArrayList(this.items);
	}

	public int getCount()
	{
		return this.visibleItems.size();
	}

	public Filter getFilter()
	{
		if (this.filter == null)
		{
			this.filter = new ContentFilter(this);
		}
		return this.filter;
	}

	public Object getItem(int position)
	{
		return visibleItems.get(position);
	}

	public long getItemId(int position)
	{
		// Ids are positions, so they change whenever the visible rows change.
		return position;
	}

	protected abstract Object normalizeQuery(CharSequence charSequence);

	protected abstract boolean matchesFilter(Object item,
			Object filterConstraint);
	
	@Override
	public void notifyDataSetChanged()
	{
		boolean refilter;
		synchronized (lock)
		{
			// Any filter text, even an empty one, causes refiltering, and the filtered rows arrive
			// asynchronously.
			refilter = refilterRequested = filterText != null;
		}
		if (refilter)
		{
			// refresh the visible items
			getFilter().filter(filterText);
		} else
		{
			// update the visible items
			synchronized (items)
			{
				// With no filter, a fresh copy of all items is shown.
				visibleItems = new ArrayList(items);
			}
		}
		// When refiltering, this redraws with the old visible rows; publishResults redraws again
		// once filtering is done.
		notifyListChanged();
	}

	protected void notifyListChanged()
	{
		// Bypasses the refilter logic above; used after new visible items are published.
		super.notifyDataSetChanged();
	}
	
	public Context getContext()
	{
		return context;
	}

	/**
	 * Adds the specified object at the end of the list.
	 * 
	 * @param object
	 *            The object to add at the end of the list.
	 */
	public void add(Object object)
	{
		synchronized (items)
		{
			items.add(object);
		}
		if (autoNotify) notifyDataSetChanged();
	}

	/**
	 * Remove all elements from the list.
	 */
	public void clear() {
		synchronized (items) {
			items.clear();
		}
		if (autoNotify) notifyDataSetChanged();
	}

}
