package app.upnp.control;

import app.media.model.MediaContainer;

/**
 * One page of a container listing. The two-argument constructor leaves count and total at 0.
 */
public class BrowseRequest
{
	private int count;
	private int total;
	private MediaContainer entry;
	private int startIndex;

	public BrowseRequest(MediaContainer entry, int startIndex)
	{
		this.entry = entry;
		this.startIndex = startIndex;
	}

	public int getStartIndex()
	{
		return startIndex;
	}

	public MediaContainer getContainer()
	{
		return entry;
	}

	public int getCount()
	{
		return count;
	}

	public int getTotal()
	{
		return total;
	}

	public BrowseRequest(MediaContainer newEntry, int newIndex, int newCount, int newNum, int newTotal)
	{

		entry = newEntry;
		startIndex = newIndex;
		count = newCount;
		total = newTotal;
 
	}

}
