/*
 * Filters an adapter's items against search text on the Filter's worker thread and hands the
 * result to the adapter on the UI thread. performFiltering records the text under the adapter's
 * lock and copies the items under their own monitor. It then drops entries that fail the adapter's
 * matchesFilter against the normalized query. publishResults swaps in the new visible list and
 * notifies observers.
 */
package de.torratix.rcp.android.list;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Filter applied to the media content and list adapter
 * based on user search entries.
 */
public class ContentFilter extends Filter
{

	final FilterableListAdapter adapter;
	
	protected ContentFilter(FilterableListAdapter adapter)
	{
        super();
		this.adapter = adapter;
	}

	protected FilterResults buildResults(List list)
	{
		FilterResults result = new FilterResults();
		result.values = list;
		result.count = list.size();
		return result;
	}

	@Override
	protected FilterResults performFiltering(CharSequence chars)
	{
		// make thread safe
		synchronized (adapter.lock)
		{
			// Returning null makes publishResults keep the current visible list. The adapter's
			// notifyDataSetChanged sets refilterRequested, so changed data with unchanged text is
			// still filtered again.
			if (!adapter.refilterRequested && adapter.filterText != null
					&& adapter.filterText.equals(chars))
				return null;
			adapter.refilterRequested = false;
			adapter.filterText = chars;
		}

		// protect the underlying collection
		List allItems;
		synchronized (adapter.items)
		{
			allItems = new ArrayList(adapter.items);
		}
		if (chars == null) {
			return buildResults(allItems);
		}
		// build a filtered list based on the given charSequence
		Object filter = adapter.normalizeQuery(chars);
		for (ListIterator iter = allItems.listIterator(); iter.hasNext();) {
			Object compareValue = iter.next();
			if (!adapter.matchesFilter(compareValue, filter)) {
				iter.remove();
			}
		}
		return buildResults(allItems);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void publishResults(CharSequence constraint, FilterResults results)
	{
		if (results != null)
			adapter.visibleItems = (List) results.values;

		adapter.notifyListChanged();
	}
	
}
