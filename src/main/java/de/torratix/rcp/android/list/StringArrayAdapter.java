package de.torratix.rcp.android.list;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class StringArrayAdapter extends ArrayAdapter<String>
{

	private String[] items;

	public StringArrayAdapter(Context context, int textViewResourceId)
	{
		super(context, textViewResourceId, new ArrayList<String>());
	}

	/**
	 * Clears the list adapter if it already contains items and inserts the given list.
	 * Replaces the given list as the raw data for this adapter.
	 * Nothing happens if new data is identical to the old or if null or zero element are given. 
	 * @param strings
	 */
	public void setItems(String[] strings)
	{
		// Arrays.equals treats two nulls as equal, so repeating the same content does nothing.
		if (Arrays.equals(items, strings)) return;
		items = strings;

		// Null or empty input keeps the old rows but is still stored, so a repeated identical call
		// is skipped.
		if (strings != null && strings.length > 0)
		{
			clear();
			for (String item : strings) {
				add(item);
			}		
			notifyDataSetChanged();
		}
	}

}
