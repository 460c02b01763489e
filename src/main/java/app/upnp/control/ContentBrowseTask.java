/*
 * Runs one ContentDirectory Browse or Search request against a device as a Callable. call looks
 * for a ContentDirectory service, trying versions 1 to 4 and taking the first one present. It then
 * posts Browse when no search criteria were given, or Search otherwise; both request the same
 * paged window of startingIndex and requestedCount. The response comes back as four strings: the
 * Result document, the starting index, NumberReturned and TotalMatches. call returns null when any
 * step fails.
 */
package app.upnp.control;

import java.util.concurrent.Callable;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Argument;
import org.cybergarage.upnp.ArgumentList;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;

public class ContentBrowseTask implements Callable
{
	private final Device device;
	/**
	 * Null selects Browse; only the five-argument constructor sets it.
	 */
	private String searchCriteria;
	private final String objectId;
	private final int startingIndex;
	private final int requestedCount;

	public ContentBrowseTask(String nobjectID, Device ndevice, int nstartingIndex, int nrequestedCount) 
	{
		super();
		searchCriteria = null;
		objectId = nobjectID;
		device = ndevice;
		startingIndex = nstartingIndex;
		requestedCount = nrequestedCount;
	}

	public ContentBrowseTask(String nobjectID, Device ndevice, int nstartingIndex, int nrequestedCount, String criteria) 
	{
		this(nobjectID, ndevice, nstartingIndex, nrequestedCount);
		searchCriteria = criteria;
	}

	private Action buildBrowseAction(Service service)
	{
		Action action1 = service.getAction("Browse");

        if (action1 != null) 
        {
		action1.setArgumentValue("ObjectID", objectId);
		// Lists the object's direct children with all properties (Filter "*") and no sort order.
		action1.setArgumentValue("BrowseFlag", "BrowseDirectChildren");
		action1.setArgumentValue("Filter", "*");
		action1.setArgumentValue("StartingIndex", Integer.toString(startingIndex));
		action1.setArgumentValue("RequestedCount", Integer.toString(requestedCount));
		action1.setArgumentValue("SortCriteria", "");
        } else {
        	return null;
           }
		boolean ok = action1.postControlAction();
		
		return ok ? action1 : null;
	}

	private Action buildSearchAction(Service service)
	{
		Action action = service.getAction("Search");

		if (action != null) 
		{
			// Search always runs from container "0"; objectId is not sent.
			action.setArgumentValue("ContainerID", "0");
			action.setArgumentValue("SearchCriteria", searchCriteria);
			action.setArgumentValue("Filter", "*");
			action.setArgumentValue("StartingIndex", Integer.toString(startingIndex));
			action.setArgumentValue("RequestedCount", Integer.toString(requestedCount));
			action.setArgumentValue("SortCriteria", "");
        } else {
        	return null;
           }

		boolean ok = action.postControlAction();
		
		return ok ? action : null;
	}

	@Override
	public String[] call()
	{
		String[] result = null;
		Service service1 = null;

		if (device == null) return null;

		// try ContentDirectory service versions 1 to 4
		int i = 1;
		// Trace: i runs 1, 2, 3, 4, and the i>3 check stops the loop once version 4 has been
		// tried, so the lowest available version wins.
		while (true) 
		{
			service1 = device.getService("urn:schemas-upnp-org:service:ContentDirectory:"+i);
			if (service1 != null || i>3) 
			{
				break;
			}
			i++;
		}

		if (service1 == null) return null;
		
		Action action = searchCriteria == null 
				? buildBrowseAction(service1) 
						: buildSearchAction(service1);

						
		if (action == null) return null;

		ArgumentList argList = action.getOutputArgumentList();
		Argument arg = argList.getArgument("Result");

		Argument totalMatchesArg = argList.getArgument("TotalMatches");
		Argument numberReturnedArg  = argList.getArgument("NumberReturned");

		if (arg == null) return null;
		
		// Index 1 echoes this request's startingIndex rather than a value from the reply.
		result = new String[] {
				arg.getValue(), String.valueOf(startingIndex),
				numberReturnedArg.getValue(),totalMatchesArg.getValue() 
		};

		return (result[0]  != null ) ? result : null;
	}
}
