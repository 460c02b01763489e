/*
 * Immutable holder pairing a MediaContainer with an int rule, and optionally a count and total;
 * with the two-argument constructor, count and total stay 0.
 */
package app.upnp.control;

import app.media.model.MediaContainer;

public class BrowseRequest
{
	private int count;
	private int total;
	private MediaContainer entry;
	private int rule;

	public BrowseRequest(MediaContainer entry, int rule)
	{
		this.entry = entry;
		this.rule = rule;
	}

	public int getRule()
	{
		return rule;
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

	public BrowseRequest(MediaContainer newEntry, int newRule, int newCount, int newNum, int newTotal)
	{

		entry = newEntry;
		rule = newRule;
		count = newCount;
		total = newTotal;
 
	}

}
