package app.upnp.control;

import android.util.Log;

import app.torlenia.login.TorleniaManager;
import app.torlenia.login.TorleniaParser;
import app.torlenia.login.model.TorleniaResponse;
import app.torlenia.login.model.TorleniaService;
import app.client.AppSettings;
import app.client.LogHub;
import app.client.Message;
import app.localization.Messages;
import app.media.model.HistoryEntry;
import app.media.model.HistoryStack;
import app.media.model.MediaContainer;
import app.media.model.MediaItem;
import app.media.model.MediaServer;
import app.media.model.MediaTrack;
import app.media.model.NavigationEntry;
import app.media.model.NavigationHistory;
import app.player.upnp.AmplifierRenderer;
import app.player.upnp.UpnpRenderer;
import app.util.PlaylistXmlManager;
import app.util.DebugLog;
import app.bralavio.ItemFetchTask;
import app.bralavio.StationListParser;
import app.bralavio.BralaVioService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.UPnP;

/**
 * The <strong>UpnpController</strong> is the central class for browsing the hierarchical structure of a remote media server. The responses of the server
 * are translated into <strong>MediaContainer</strong> lists holding <strong>MediaItem</strong> entries and several additional subtypes.<br>
 * Browsing runs the <strong>ContentBrowseTask</strong> on worker threads. Therefore the controller sends its results to the UI using the <strong>ControllerListener</strong> interface
 * and keeps a history list independent from the GUI code.<br>
 * Additionally the "TorraTix" renderer gets some special treatment here, with its Torlenia and bralaVio services.<br>
 * @see MediaContainer MediaItem MediaServer DeviceRegistry HistoryStack AmplifierRenderer TorleniaParser BralaVioService ItemFetchTask StationListParser ControllerListener
 */
public class UpnpController implements Runnable 
{
	/**
	 * Singleton instance
	 */
	private static UpnpController instance;

	/**
	 * Instance of a thread factory
	 */
	private static ThreadFactory threadFactory;
	
	/**
	 * The currently browsed item
	 */
	private MediaContainer currentItem = null;
		
	/**
	 * List of listeners for content changes
	 * @see ControllerListener
	 */
	private List listeners = new ArrayList();
	
	/**
	 * List of concurrent up to {@link #maxPendingFutures} pending tasks which are submitted to the executor 
	 */
	private List pendingFutures = new ArrayList();
    
	/**
	 * History list/stack for navigation 
	 */
	private HistoryStack history = new HistoryStack(); 
		
	/**
	 * Lowlevel upnp client
	 */
	static MediaControlPoint upnpClient;
	
	/**
	 * Kind of the currently browsed source: 0 = media server, 1 = bralaVio, 2 = Torlenia
	 */
	private int sourceType = 0;

	/**
	 * Currently browsed device 
	 */
	private String currentUdn = "";
	
	/**
	 * Cache with previously received lists
	 */
	HashSet mediaCache;

	/**
	 * Number of worker threads which execute the ContentBrowseTask
	 */
	public static int threadCount = 2;
	
	/**
	 * Number of tasks which are submitted to an executor and run in parallel
	 */
	public static int maxPendingFutures = 6;
	
	/**
	 * Number of milliseconds between polling the completion of a task batch
	 */
	public static int pollDelay = 50;
	
	/**
	 * Number of items retrieved in a single request
	 */
	public static int chunkSize = 150;
	
	/**
	 * True, if caching is activated
	 */
	public static boolean cacheEnabled = false;
	
	/**
	 * Result limit
	 */
	public static int resultLimit = 20;
	
	/**
	 * Indicates that a search is running, prevents double start.
	 */
	private static volatile boolean searching;
	
	/**
	 * Indicates that the controller works on a task, must be cancelled.
	 */
	private volatile boolean busy;

	/**
	 * Logger
	 */
	private static Logger logger;
	
	/**
	 * Search thread
	 */
	private static Thread searchThread;
	
	/**
	 * True until the first search run has completed
	 */
	boolean firstRun = true;
	
	/**
	 * Additional renderer device which is registered after each search
	 */
	private UpnpRenderer extraSource = null;

	/**
	 * True if the currently opened server is of a known type
	 */
	private boolean online;

	/**
	 * Set while a running task is asked to stop
	 */
	private volatile boolean stopRequested;
	
	/**
	 * Creates an instance of the controller.
	 */
	public UpnpController()
	{
		logger = Logger.getLogger(UpnpController.class.getName());
    	// Each construction replaces the shared instance and the static UPnP client used by
    	// getInstance.
    	instance = this;
        upnpClient = new MediaControlPoint();
        mediaCache = new HashSet();
        threadFactory = new PriorityThreadFactory(this);
	}
	
	/**
	 * Get the current instance of the controller
	 * @return UpnpController instance or create it
	 */
	public static UpnpController getInstance()
    {
    	if (instance == null)
    	{
    		instance = new UpnpController();
    	}
    	return instance;
    }
	
	/**
	 * Ask GUI to update the display 
	 */
	public void fireRefresh()
	{
		for (Iterator iterator = listeners.iterator(); iterator.hasNext();)
		{
			((ControllerListener)iterator.next()).onRefresh();
		}
	}
	
	public HistoryStack getHistory()
	{
		return (HistoryStack) history.clone();
	}
	
	/**
	 * Get the currently displayed item
	 * @return The item or null if none was found
	 */
	public MediaContainer getCurrentItem()
    {
    	return currentItem;
    }
    
    public MediaControlPoint getUpnpClient()
    {
    	return upnpClient;
    }
    
    /**
     * Enable IPv4 or IPv6 addressing in the UPnP stack depending on the settings
     */
    public void applyAddressFamily()
    {
    	// If the setting matches neither mode, the address flags of the stack are left unchanged.
    	if (AppSettings.ipAddressMode == UpnpAddressMode.UPNP_ADDRESS_IPV4.ordinal())
		{
			UPnP.setEnable(UPnP.USE_ONLY_IPV4_ADDR);
			UPnP.setDisable(UPnP.USE_ONLY_IPV6_ADDR);
		}
		else if (AppSettings.ipAddressMode == UpnpAddressMode.UPNP_ADDRESS_IPV6.ordinal())
		{
			UPnP.setDisable(UPnP.USE_ONLY_IPV4_ADDR);
			UPnP.setEnable(UPnP.USE_ONLY_IPV6_ADDR);
		}
    }
    
    /**
     * If the server list is shown, the selected or default server is opened first.
     * @return true, if a current list is available
     */
    public boolean isReady()
    {
    	MediaContainer results;
    	final Device selected = upnpClient.getSelectedDevice();
    	if (selected == null)
    	{
    		if (currentItem != null && currentItem.getListId().equals("serverlist"))
    		{
    			// With no selected device the server list opens the stored default UDN. A null
    			// result means nothing could be opened.
    			results = openItem(currentItem, MediaControlPoint.getDefaultUdn(), 0, null);
    		}
    		else
    			results = currentItem;
    	}
    	else
    	{
    		if (currentItem != null && currentItem.getListId().equals("serverlist"))
    		{
    			results = openItem(currentItem, selected.getUDN(), 0, null);
    		}
    		else
    			results = currentItem;
    	}
    	return results != null;
    }
    
    /**
     * If no device is selected, the state is read from the default device entry in the server list.
     * 
     * @return true if the server is of a known type
     */
    public boolean isOnline()
    {
    	if (upnpClient.getSelectedDevice() == null)
    	{
    		String defaultUdn = MediaControlPoint.getDefaultUdn();
			// An online state is derived only when a default device is present and a default UDN
			// is stored. Otherwise the last stored value is returned.
			boolean selected = upnpClient.hasDefaultDevice() && defaultUdn.length() > 0;
    		if (selected)
    		{
    			if (currentItem != null && currentItem.getListId().equals("serverlist"))
        		{
    				online = ((MediaServer) currentItem.findByUniqueId(MediaControlPoint.getDefaultUdn())).isKnownType();
        		}
    		}
    	}
    	return online;
    }
    
    /**
     * Start a search asynchronously 
     */
    public void startSearchAsync()
    {
    	RestartTask task = new RestartTask(this);
    	new Thread(task).start();
    }
    
    /**
     * Start a search if necessary 
     */
    public void startSearch()
    {
    	if (searching == false)
    	{
    		searching = true;
	    	// start the search task
			searchThread = new Thread(this, "UPnpSearchThread");
			searchThread.start();
			LogHub.getInstance().sendMessage(new Message(256));
    	}
    }
    
    /**
     * Reread device configuration, transmit an UPnP Search Request, register the found devices and rebuild the server list. This is run asynchronously. 
     */
	@Override
	public void run()
	{
		if (DebugLog.MODE_NONE == DebugLog.MODE_ALL || DebugLog.forceEnabled)
			logger.log(Level.INFO, "Rescan Network called -> Starting UPnP Stack Search\n");
		
		// startSearch sets it before this thread starts, so it cannot start a second search. Set
		// again here before the stack starts, so onDeviceAdded skips list rebuilding while
		// discovery is in progress.
		searching = true;
		// Later rescans wait half of readTimeout. The first run waits the full value.
		int displayTime = AppSettings.readTimeout / 2;
		if (firstRun)
		{
			// apply settings, read if firstRun
			applyAddressFamily();
			AppSettings.loadBookmarks();
			
			displayTime = AppSettings.readTimeout;
			final NavigationEntry entry = NavigationHistory.getInstance().getCurrentEntry();
			if (entry != null)
				MediaControlPoint.setDefaultUdn(entry.getSecondLabel());
		}
		else
		{
            // remove all subscriptions and refresh the device lists
            upnpClient.unsubscribe();
            upnpClient.updateDeviceLists();
		}
		upnpClient.start();
		
		DeviceList remoteDeviceList = upnpClient.getRendererList();
		
		// The renderer list is taken before waiting. Its devices are registered after both wait
		// phases.
		boolean targetFound = waitForDevices(displayTime, false);
		// On the first run a second search is sent only if the devices were not found. Later runs
		// always search again and wait the full time.
		if (!targetFound || !firstRun)
		{
			// search again unless the target was already found on the first run
			upnpClient.search();
			waitForDevices(displayTime, firstRun);
		}
		
		if (firstRun)
		{
			// The first run opens the root list (direction 0). The rebuild below with direction 5
			// only refreshes the cached server list.
			createRootList(0);
		}
		
		firstRun = false;
		
		// Register devices into registry
		DeviceRegistry registry = DeviceRegistry.getInstance();
		
		for (int i = 0; i < remoteDeviceList.size(); i++)
		{
			final Device device = remoteDeviceList.getDevice(i);
			registry.addDevice(device);
		}
		
		if (extraSource != null)
			registry.registerDevice(extraSource);
		
		if (DebugLog.MODE_NONE == DebugLog.MODE_ALL)
		{
			final Vector serverList = upnpClient.getServerList();
			final int rendererCount = registry.countActiveDevices();
			final int serverCount = serverList.size();
			logger.log(Level.INFO, "Search complete: " + rendererCount + " Media-Renderer | " + serverCount + " Media-Server\n");
		}
		
		// rebuild the server list
		createRootList(5);
		
		searching = false;
		LogHub.getInstance().sendMessage(new Message(512));
	}
    
    /**
     * Add a listener.
     * @param listener A {@link ControllerListener} implementation 
     */
    public void addListener(ControllerListener listener)
    {
    	listeners.add(listener);
    }
    
    /**
     * Translate a {@link MediaContainer} to the corresponding data holder object {@link BrowseRequest} and update all listeners.
     * 
     * @param item The item which is currently browsed, may be a container or device
     * @see #notifyItemUpdated(MediaContainer, int)
     */
    private synchronized void notifyItemAdded(MediaContainer item, int rule)
    {
    	BrowseRequest request = new BrowseRequest(item, rule);
    	for (Iterator iterator = listeners.iterator(); iterator.hasNext();)
		{
			((ControllerListener)iterator.next()).onItemAdded(request);
		}
    }
    
    public synchronized void notifyItemUpdated(MediaContainer item, int rule)
    {
    	BrowseRequest request = new BrowseRequest(item, rule);
    	for (Iterator iterator = listeners.iterator(); iterator.hasNext();)
		{
			((ControllerListener)iterator.next()).onItemUpdated(request);
		}
    }

    /**
     * Notify all listeners and provide parameters describing the list while it is maybe not fully retrieved.  
     * @param item The current list
     * @param rule The type of list (single chunk, startup, refresh, etc.)
     * @param pageIndex The list offset index, indicate the first item in the list. Needs not be equal to rows.size()
     * @param pageSize The request size, the number of items which were loaded using a SOAP request. Needs not be equal to rows.size()
     * @param pageCount The total number of items if you would download then all, provided by the protocol
     */
    public synchronized void notifyItemUpdated(MediaContainer item, int rule, int pageIndex, int pageSize, int pageCount)
    {
    	BrowseRequest request = new BrowseRequest(item, rule, pageIndex, pageSize, pageCount);
    	for (Iterator iterator = listeners.iterator(); iterator.hasNext();)
		{
			((ControllerListener)iterator.next()).onItemUpdated(request);
		}
    }
    
    private synchronized void notifyPageLoaded(MediaContainer item, int rule, int pageIndex, int pageSize, int pageCount)
    {
    	BrowseRequest request = new BrowseRequest(item, rule, pageIndex, pageSize, pageCount);
    	for (Iterator iterator = listeners.iterator(); iterator.hasNext();)
		{
			((ControllerListener)iterator.next()).onPageLoaded(request);
		}
    }
	
	/**
	 * Will be called when the search task signals that a device was removed. This is distinguished into two groups, media server or other device.<br> 
	 * If any non-server device disappears, the {@link DeviceRegistry} checks if it is necessary to update any UI elements. 
	 * Otherwise the displayed list is rebuilt depending on the currently browsed server.<br>
	 * After updating the display, the user is informed via a text message.
	 *  
	 * @param device UPnPDevice that was removed
	 * @param deviceType One of the transmitted device types from UpnpClient
	 */
	public void onDeviceRemoved(final Device device, final int deviceType)
	{
		final String udn = device.getUDN();
		
		if (deviceType == MediaControlPoint.SERVER_TYPE)
		{
			// media server
			if (currentItem == null)
				return;
			
			if (currentItem.getListId().equals("serverlist"))
			{
				currentItem = createRootList(5);
				
				notifyItemUpdated(currentItem, 5);
			}
			else if (upnpClient.getSelectedDeviceUdn().equals(udn))
			{	
				// currently browsed server is not present anymore
				currentItem = createRootList(0);
				
				notifyItemUpdated(currentItem, 5);
			}
			else
			{
				// Removing a server other than the one being browsed triggers a delayed search in
				// a separate thread.
				DelayedSearchTask task = new DelayedSearchTask(this);
				new Thread(task).start();
			}
			
			if (cacheEnabled == true)
				removeFromCache(udn);
		}
		else if (deviceType != MediaControlPoint.SERVER_TYPE)
		{
			DeviceRegistry.getInstance().onDeviceUpdate(device);
		}
		
		final String msgstring = Messages.translate("INFO_DEVICE_REMOVED");
		final String deviceName = device.getFriendlyName();
		final String textMsg = msgstring + ": " + deviceName;
		Message msg = new Message(128, textMsg);
		LogHub.getInstance().sendMessage(msg);
	}
	
	public void setExtraSource(UpnpRenderer selectedDevice)
	{
		extraSource = selectedDevice;
	}
	
	/**
	 * Save the history and optionally stop the upnp stack.
	 * @param isCompleted Flag to indicate that the GUI is closing
	 * @return true if the protocol stack was gracefully removed.
	 */
	public boolean stop(boolean isCompleted)
	{
		AppSettings.saveBookmarks(history);
		
		if (isCompleted == true)
    		return upnpClient.stop();
    	
    	return true;
	}
	
	/**
	 * Will block for the specified amount of milliseconds and wait for the target device and the default device to be present.
	 * @param timeout Number of milliseconds to wait
	 * @param matchAny Stop waiting as soon as both devices are present
	 * @return true if both devices were present at the last check
	 */
	private boolean waitForDevices(int timeout, boolean matchAny)
	{
		boolean success = false;
		int timeSlept = 0;
		// The wait is counted in 250 ms steps, so a 1000 ms timeout makes 4 checks. With matchAny
		// false the full time is always waited, and only the last check counts. An interrupt is
		// logged, and waiting continues.
		while (timeSlept < timeout)
		{
			// The non-short-circuit & evaluates both presence checks on every pass.
			success = upnpClient.isTargetPresent() & upnpClient.hasDefaultDevice();
			
			try
			{
				final int sleepDelay = 250; 
				Thread.sleep(sleepDelay);
			}
			catch (InterruptedException e)
			{
				logger.log(Level.SEVERE, "", e);
			}
			timeSlept += 250;
			if (success && matchAny == true)
				break;
		}
		
		return success;
	}
	
	/**
	 * Will be called if any device appears.
	 * @see #onDeviceRemoved(Device, int)
	 */
	public void onDeviceAdded(final Device device, final int deviceType)
	{
		final String msgstring = Messages.translate("INFO_DEVICE_ADDED");
		final String deviceName = device.getFriendlyName();
		final String textMsg = msgstring + ": " + deviceName;
		Message msg = new Message(128, textMsg);
		LogHub.getInstance().sendMessage(msg);
		
		// The message is sent even during a search. List updates are skipped then, because run()
		// rebuilds the server list at its end anyway.
		if (searching == true)
		{
			return;
		}
		
		if (deviceType == MediaControlPoint.SERVER_TYPE)
		{
			if (currentItem == null)
				return;
			
			if (currentItem.getListId().equals("serverlist"))
			{
				currentItem = createRootList(5);
				
				notifyItemUpdated(currentItem, 5);
			}
			else
			{
				InitialSearchTask task = new InitialSearchTask(this);
				new Thread(task).start();
			}
		}
		else if (deviceType != MediaControlPoint.SERVER_TYPE)
			DeviceRegistry.getInstance().addDevice(device);
	}
	
	/**
	 * Remove all entries whose list id contains the given text from the media cache.
	 * @param item identifies the entries to remove
	 */
	private void removeFromCache(String item)
	{
		synchronized (mediaCache)
		{
			for (Iterator iterator = mediaCache.iterator(); iterator.hasNext();)
			{
				MediaContainer cachedItem = (MediaContainer)iterator.next();
				// contains matches every list whose id carries the server's UDN as prefix, so all
				// cached lists of that server are dropped.
				if (cachedItem.getListId().contains(item))
					iterator.remove();
			}
		}
	}
	
	/**
	 * Translate the stored UPnP device list into tree objects.
	 * 
	 * @param direction The navigation mode
	 * @return The server list, or the opened list if the mode is even
	 */
	public MediaContainer createRootList(int direction)
	{
		DeviceList serverList = upnpClient.getServerList();
		
		MediaContainer result = new MediaContainer(true);
		synchronized (serverList)
		{
			if (serverList.size() > 0)
			{
				for (int i = 0; i < serverList.size(); i++)
				{
					final Device device = serverList.getDevice(i);
					final MediaServer standardService = new MediaServer(device);
	                result.addEntry(standardService);
				}
			}
			else
			{
				final MediaServer error = new MediaServer();
				error.setCategory(Messages.translate("ERROR_NO_MEDIA_SERVER"));
				result.addEntry(error);
			}
		}
		
		final UpnpRenderer dev = DeviceRegistry.getInstance().getSelectedAnyDevice();
		if (dev instanceof AmplifierRenderer)
		{
			final AmplifierRenderer device = (AmplifierRenderer) dev;
			// add all connected services to root 
			TorleniaManager manager = device.getTorleniaManager();
			if (device.getDeviceInfo().isAlternate() && manager != null)
			{
				final List entryList = manager.getServices();
				final String msgstring = Messages.translate("INFO_TORLENIA_ADDED_FAILED");
				
				if (entryList.size() > 0)
				{
					result.addEntries(entryList);
				}
				else
				{
					Message msg = new Message(128, msgstring);
					LogHub.getInstance().sendMessage(msg);
				}
				if (DebugLog.MODE_NONE == DebugLog.MODE_ALL)
				{
					logger.log(Level.INFO, "Adding Torlenia Service " + ((entryList.size() > 0) ? "ok" : "failed"));
				}
			}
            
            BralaVioService bralavio = device.getSession();
            if (bralavio != null)
            	result.addEntry(bralavio);
		}
		
		synchronized (mediaCache)
		{
			for (Iterator iterator = mediaCache.iterator(); iterator.hasNext();)
			{
				MediaContainer cachedItem = (MediaContainer)iterator.next();
				if (cachedItem.getListId().equals("serverlist"))
				{
					// remove the old object because we created a new one with the correct server list
					mediaCache.remove(cachedItem);
					// Directions below 5 also reset navigation history when a new server list
					// replaces the cached one.
					if (direction < 5)
						history.clear();
					break;
				}
			}
			
			mediaCache.add(result);
		}
		
		// Even directions open the server list's current entry. Directions 1 and 3 push history
		// without opening. Direction 5 and above only rebuild.
		if (direction % 2 == 0)
        	result = openEntry(result.getCurrent(), direction);
        else if (direction < 5)
        	history.push(new HistoryEntry(result.getCurrent()));
		
		return result;
	}
	
	/**
	 * If the object has a running task, tell it to stop and wait for the task to complete using a polling loop. While the {@link #busy} flag is set,
	 * a {@link RefreshTask} is launched before waiting.
	 */
	public void cancelAndWait()
	{
		// stopRequested stops the paging loops and makes refreshCurrent return early. It is reset
		// only after the running browse has cleared busy, polled every pollDelay ms.
		stopRequested = true;
		if (busy == true)
		{
			Thread refresh = new Thread(new RefreshTask(this));
			refresh.start();
		}
		
		while (busy == true)
		{
			try {Thread.sleep(pollDelay);} catch (InterruptedException e) {e.printStackTrace();}
		}
		
		stopRequested = false;
	}

	/**
	 * Remove the last history entry and browse the current item again.
	 * @return true if there is a current item
	 */
    public boolean goBack(boolean clickTwice)
    {
    	if (history.size() > 0)
    		history.remove(history.size() - 1);
    	
    	cancelAndWait();
    	
    	if (currentItem != null)
    		browseEntry(currentItem.getCurrent(), 0, clickTwice, null, null);
    	
    	return currentItem != null;
    }
    
    public MediaContainer openUdn(String udn, int direction, TorleniaResponse init)
    {
    	return openItem(currentItem, udn, direction, init);
    }
	
	public MediaContainer openItem(final MediaContainer linkedItem, final String udn, final int direction, final TorleniaResponse initialResponse)
    {
    	upnpClient.setSelectedDeviceUdn(udn);
    	
    	MediaServer serverEntry = null;
    	
    	// save current device item
    	if (udn.equals("vudn") || udn.startsWith("audn"))
    	{
    		final AmplifierRenderer device = DeviceRegistry.getInstance().getSelectedDevice();
    		if (device != null)
    		{
    			serverEntry = device.getSessionFor((udn.equals("vudn")), udn);
    		}
    		
    		if (serverEntry != null)
    		{
    			currentUdn = serverEntry.getServerUdn();
    			// A BralaVioService session selects source type 1. Any other session for these ids
    			// selects type 2 (Torlenia).
    			sourceType = (serverEntry instanceof BralaVioService) ? 1 : 2;
    		}
    	}
    	else
    	{
	    	final Device selected = upnpClient.getSelectedDevice();
	    	if (selected != null)
	    	{
	    		currentUdn = selected.getUDN();
				serverEntry = (MediaServer) linkedItem.findByUniqueId(currentUdn);
				sourceType = 0;
	    	}
    	}
		
		if (serverEntry == null)
			// Can't perform action
			return null;
		
		online = serverEntry.isKnownType();
		
		MediaContainer result = browseEntry(serverEntry, direction, true, null, initialResponse);
		// An empty or failed first browse clears the stored default server, so it is not reopened
		// on the next start.
		if (result == null || result.getItemCount() == 0)
		{
			MediaControlPoint.setDefaultUdn("");
			return null;
		}
			
		// Ids starting with "audn" are never stored as default server. "vudn" and regular UPnP
		// UDNs are.
		if (udn.startsWith("audn") == false)
			// Save device to configuration
			MediaControlPoint.setDefaultUdn(currentUdn);
		else
			MediaControlPoint.setDefaultUdn("");
		
		return result;
    }
	
	public void setCurrentItem(MediaContainer item)
	{
		currentItem = item;
	}
	
	public void refreshCurrent()
	{
		// This returns early while cancelAndWait is waiting, so a refresh started during a cancel
		// does not begin a new browse.
		if (stopRequested == true)
			return;
		
		// Direction 2 does not push, so the popped entry is not added back to history.
		HistoryEntry lastLocation = history.pop();
		if (lastLocation != null)
		{
			openEntry(lastLocation.getItem(), 2);
		}
		else
			notifyItemUpdated(currentItem, 2);
	}

    /**
     * Jump back in a directory tree to the given location and drop all later history entries.
     * @param lastLocation The stack element to which we jump back (pointer inside the {@link #history} stack)
     * @see #openEntry(MediaItem, int)
     */
    public void goBackTo(HistoryEntry lastLocation)
    {
    	if (lastLocation == null)
    		return;
    	
    	cancelAndWait();
    	
    	// If the entry is not in the stack, indexOf gives -1 and the loop removes every entry.
    	int pos = history.indexOf(lastLocation);
    	while (history.size() > pos + 1)
    		history.remove(history.size() - 1);
    	
    	openEntry(lastLocation.getItem(), 2);
    }
    
    public MediaContainer openEntry(final MediaItem parent, final int direction)
    {
    	return browseEntry(parent, direction, false, null, null);
    }
	
	/**
	 * Find a cached list whose list id ends with the given text.
	 *  
     * @param linkName The end of the list id
     * @return the cached list, or null if none matches
     */
	public MediaContainer findItemBySuffix(String linkName)
	{
		synchronized(mediaCache)
    	{
    		for (Iterator iterator = mediaCache.iterator(); iterator.hasNext();)
    		{
    			final MediaContainer current = (MediaContainer) iterator.next();
    			if (current.getListId().endsWith(linkName))
    			{
    				return current;
    			}
    		}
    	}
		
		return null;
	}
	
	/**
	 * Try to retrieve more detailed information on a radio station from the cached list it belongs to.
	 * If the list is found and its current entry has valid info, the info fields are copied to the item.
	 * @param item The live playback item
	 */
	public void fillDeviceInfo(final MediaTrack item)
	{
		if (item.hasSource() == false)
			return;
		
		// Cached lists are matched by the end of their id, so the base URL of the playing item
		// must be the tail of the list id.
		MediaContainer parent = findItemBySuffix(item.getBaseUrl());
		if (parent != null && parent.getCurrent().getSource().isValid())
		{
			// list was retrieved before
			item.setAlbum2(parent.getCurrent().getArtist());
			item.setAlbumArtist2(parent.getCurrent().getYear());
			item.setSubtitle(parent.getCurrent().getSubtitle());
			item.setTrackNumber(parent.getCurrent().getTrackNumber());
			item.setReleaseDate(parent.getCurrent().getFormattedDate());
		}
	}
	
    /**
     * Use a background thread to perform the following action
     * <ul>
     * <li>Use the current selected device</li>
     * <li>Tell the {@link ContentBrowseTask} to browse the whole item</li>
     * <li>Store the constructed list in the cache</li>
     * </ul>
     * @param item The item in the device tree which is requested
     * @param direction The navigation mode, 3 reads all pages of an Torlenia list
     * @return the resulting list object describing the children of the requested item 
     */
	public MediaContainer browseEntry(final MediaItem item, int direction, boolean key, final String target, TorleniaResponse initialResponse)
	{
		cancelAndWait();
		
		final String linkName;
		if (item.getUniqueId().equals("serverlist"))
		{
			linkName = "serverlist";
		}
		else if (item instanceof TorleniaService)
		{
			linkName = item.getUniqueId();
		}
		else
		{
			// Lists are cached under the device UDN plus the item id. A server root uses "0" as
			// its id, so server U maps to "U0". Torlenia items use their own id alone, and
			// removeFromCache relies on the UDN prefix.
			final String overlay = (item instanceof MediaServer) ? "0" : item.getUniqueId();
			linkName = currentUdn + overlay;
		}
		
		final boolean sorting = item.isSorting();
		
		MediaContainer result = null;
		
		// check if the directory is available inside the cache
    	synchronized (mediaCache)
    	{
    		for (Iterator iterator = mediaCache.iterator(); iterator.hasNext();)
    		{
    			final MediaContainer current = (MediaContainer) iterator.next();
    			if (current.getListId().equals(linkName))
    			{
    				result = current;
    				break;
    			}
    		}
    		// A cached list is dropped and fetched again in two cases: when key is set for an item
    		// that is neither the server list nor has a last URL, or whenever the item is sorting.
    		// Direction 8 always keeps the cached list, so it can continue paging.
    		final boolean reload = (key & (linkName.equals("serverlist") == false && item.hasLastUrl() == false)) || sorting;
    		if (reload && result != null && direction != 8)
    		{
    			// invalidate the object, we will do a new search!
    			mediaCache.remove(result);
    			result = null;
    		}
		}
		
		if (result == null)
		{
			// Direction 8 pages on in the list on screen, which only currentItem holds when lists
			// aren't cached.
			final boolean onScreen = direction == 8 && currentItem != null && linkName.equals(currentItem.getListId());
			result = onScreen ? currentItem : new MediaContainer(item, linkName);
		}
		
		// A browse with a target and a direction below 1 starts a fresh path from the root.
		if (target != null && direction < 1)
		{
			history.truncateToRoot();
		}

		// add it to navigation history
    	if (sorting == false && (direction < 2 || direction == 16))
    		history.push(new HistoryEntry(item));
    	
    	// Even directions update the UI through the listeners. Odd directions fetch data without
    	// notifying anyone.
    	int mode = direction % 2;
    	if (mode == 0)
		{
    		notifyItemAdded(result, direction);
		}
		
		// A fully paged list, cached or new, is shown at once. No request is made for it.
		if (mode == 0 && result.isPagingFinished())
		{
			currentItem = result;
			notifyPageLoaded(currentItem, direction, 0, chunkSize, currentItem.getPageCount());
			notifyItemUpdated(currentItem, direction);
		}
		
    	if (sourceType == 2)
    	{
    		AmplifierRenderer torratix = DeviceRegistry.getInstance().getSelectedDevice();
    		if (torratix != null && result != null)
    		{
    			busy = true;
    			// Torlenia pages are fetched for the first page, or when direction 8 or 3 asks to
    			// continue an unfinished list. Otherwise the pages already loaded are shown again
    			// with rule 8.
    			boolean firstPage = result.getPageIndex() == 0;
            	// Fetch internet radio services from torlenia
            	if (firstPage == true || 
            			(result.isPagingFinished() == false && (direction == 8 || direction == 3)))
            	{
            		result = fetchTorleniaPage(result, torratix.getTorleniaManager(), direction, initialResponse);
            	}
            	else
            	{
            		currentItem = result;
            		notifyPageLoaded(currentItem, 8, 0, result.getPageSize(), result.getPageCount());
            		notifyItemUpdated(currentItem, 8, result.getPageIndex(), result.getPageSize(), result.getPageCount());
            	}
            	
    		}
    	}
    	else if (result.isPagingFinished() == false)
    	{
    		busy = true;
	    	if (sourceType == 0)
	    	{
	    		// search a cds; a search list that is browsed again without a target is searched
	    		// again with its criteria, which it keeps as its last URL
	    		result = searchDevice(result, upnpClient.getSelectedDevice(), direction, target != null ? target : item.getLastUrl());
	    	}
	    	else if (sourceType >= 1)
	        {
	    		final AmplifierRenderer torratix = DeviceRegistry.getInstance().getSelectedDevice();
	    		if (torratix != null && sourceType == 1)
	    		{
	    			// Source type 1 reaches searchBralaVio with the bralaVio session. Torlenia sources
	    			// (type 2) are handled above by fetchTorleniaPage.
	    			result = searchBralaVio(result, torratix.getSession(), direction);
	    		}
	        }
    	}
    	
    	// Clearing busy here ends the polling loop in cancelAndWait on another thread.
    	busy = false;
		return result;
	}
	
    private MediaContainer fetchTorleniaPage(MediaContainer pageResult, TorleniaManager torlenia, int direction, TorleniaResponse initialResponse)
	{
		int maxPosition;
		int currentPosition = pageResult.getPageIndex();
		
    	final String resourceName = pageResult.buildPageUrl();
    	TorleniaResponse response = null;
    	
    	// A response the caller already holds is used instead of a new HTTP request for the first
    	// page.
    	if (initialResponse != null)
    		response = initialResponse;
    	else
    		response = torlenia.sendHttpRequest(resourceName);
    	
    	if (response != null && response.getSource().isValid())
    	{
    		maxPosition = response.getItemCount();
			// The next offset is the current index plus the server's page limit. Index 0 with a
			// limit of 50 moves to 50.
			currentPosition += response.getPageLimit();
			pageResult.setPageCount(response.getItemCount());
			pageResult.setPageSize(response.getPageLimit());
			pageResult.moveToPage(currentPosition);
			TorleniaParser.handleResponse(pageResult, response);
    	}
    	else if (pageResult.getPageIndex() > 0)
    	{
    		// At least one page was retrieved before
    		maxPosition = pageResult.getPageCount();
    		Log.d("UpnpController", "read error");
    	}
    	else
    	{
    		// Only a failure on the very first page yields null. With earlier pages present, the
    		// list is kept with its known count.
    		maxPosition = Integer.MAX_VALUE;
    		pageResult = null;
    	}
    	
    	if (direction == 3 && pageResult != null && pageResult.isPagingFinished() == false)
		{
    		// read all to allow a sort operation
    		int counter = 0;
			// In direction 3 up to 25 further pages are read, so the whole list is present before
			// sorting. Each round sleeps pollDelay*10 ms, which is 500 ms by default. The loop
			// ends early on cancelAndWait, on a failed page, or when paging finishes.
			while (pageResult != null && stopRequested == false && pageResult.isPagingFinished() == false && counter < 25)
			{
				final int currentIndex = pageResult.getPageIndex();
				final String nextPageUrl = pageResult.buildPageUrl();
				final TorleniaResponse nextResponse = torlenia.sendHttpRequest(nextPageUrl);
				if (nextResponse != null && nextResponse.getSource().isValid())
				{
					maxPosition = nextResponse.getItemCount();
					currentPosition = nextResponse.getPageLimit() + currentIndex;
					pageResult.setPageCount(nextResponse.getItemCount());
					pageResult.setPageSize(nextResponse.getPageLimit());
					pageResult.moveToPage(currentPosition);
					TorleniaParser.handleResponse(pageResult, nextResponse);
				}
				else
					break;
				// counter is incremented only when the sleep is not interrupted.
				try {Thread.sleep(pollDelay*10);counter++;} catch (InterruptedException e) {e.printStackTrace();}
			}
		}
    	
		final int mode = direction % 2;
    	if (mode == 0 && pageResult != null)
		{
    		currentItem = pageResult;
    		notifyPageLoaded(currentItem, direction, 0, pageResult.getPageSize(), maxPosition);
		}
		
		if (pageResult != null)
		{
			if (cacheEnabled == true)
			{
				synchronized (mediaCache)
		    	{
					mediaCache.add(pageResult);
		    	}
			}
			
			if (mode == 0)
			{
				// Rule 8 marks a partial list while more pages remain. The direction itself is
				// reported only once paging has finished.
				notifyItemUpdated(currentItem,
						pageResult.isPagingFinished() ? direction : 8,
						currentPosition, pageResult.getPageSize(), maxPosition);
				
			}
		}
		
		return pageResult;
	}

    
	private synchronized MediaContainer searchBralaVio(final MediaContainer parent, BralaVioService service, int direction)
	{
		// Each call creates its own pool, and the pool is shut down before returning.
		ExecutorService executor = Executors.newFixedThreadPool(threadCount, threadFactory);
		
		final int limit = chunkSize;
		int currentPosition = parent.getPageIndex();
		int maxPosition = Integer.MAX_VALUE;
		MediaContainer result = parent;
		
		// loop until all items were requested  
		while (currentPosition < maxPosition && stopRequested == false)
		{
			if (result == null)
				{
				// error
				break;
				}
	        
			// and wait for the result using a http request that will return the channel list
        	final Future future = executor.submit(new ItemFetchTask(result.getCurrentUniqueId(), service, currentPosition, limit));
        	
        	String[] xmlStrings = null;
        	try
        	{
	        	// Get will block until the task is completed
	        	xmlStrings = (String[]) future.get();
        	}
        	catch (Exception ex) 
        	{
        		// the future encapsulates the exception occured in the task thread
                ex.printStackTrace();
            }

        	if (xmlStrings != null)
        	{
	        	try
	        	{
	        		// set number of total list items into return holder
	        		maxPosition = Integer.parseInt(xmlStrings[1]);
	        	}
	        	catch (NumberFormatException nfex) 
	        	{
	                nfex.printStackTrace();
	                result = null;
	                break;
	            }
	        	
	        	StationListParser.getInstance().parseResponse(result, xmlStrings[0]);
	        	result.setPageCount(maxPosition);
	    		
	    		if (direction % 2 == 0 && result != null)
	    		{
	    			currentItem = result;
	    			notifyPageLoaded(currentItem, direction, currentPosition, limit, maxPosition);
	    		}
	    		
	    		int bralavioInfo = DebugLog.MODE_NONE & DebugLog.MODE_INFO;
	    		if (bralavioInfo != 0)
	    		{
	    			LogHub.getInstance().logXml(xmlStrings[0]);
	    		}
        	}
        	else
        	{
        		result = null;
        		break;
        	}
        	
        	currentPosition += limit;
        	result.moveToPage(currentPosition);
		}
        
        executor.shutdown();
        
        if (result != null)
    	{
    		result.moveToPage(result.getPageIndex() + chunkSize);
    		
    		if (cacheEnabled == true && service.isBrowsable(result.getCurrentUniqueId()))
    			synchronized (mediaCache)
    	    	{
    	    		mediaCache.add(result);
    	    	}
    		
			if (direction % 2 == 0)
	    	{
	    		notifyPageLoaded(currentItem, direction, result.getPageIndex(), limit, maxPosition);
	    		notifyItemUpdated(currentItem, direction);
	    	}
    	}
        
        return result;
	}
	
	private synchronized MediaContainer searchDevice(final MediaContainer parent, final Device device, final int mode, final String searchCriteria)
	{
		ExecutorService executor = Executors.newFixedThreadPool(threadCount, threadFactory);
			
		final int limit = chunkSize;
		int currentPosition = parent.getPageIndex();
		int maxPosition = -1;
		int thisLimit = limit;
		MediaContainer result = parent;
		
		// and wait for the result using a http request that will return a directory list
    	final Future future = executor.submit(new ContentBrowseTask(result.getCurrentUniqueId(), device, currentPosition, limit, searchCriteria));
    	
    	String[] xmlStrings = null;
    	try
    	{
        	// Get will block until the task is completed
        	xmlStrings = (String[]) future.get();
        }
        catch (Exception ex) 
        {
    		// the future encapsulates the exception occured in the task thread
            ex.printStackTrace();
        }
    	
    	if (xmlStrings != null)
    	{
    		try
        	{
        		// set number of total list items into return holder
        		maxPosition = Integer.parseInt(xmlStrings[3]);
        		thisLimit = Integer.parseInt(xmlStrings[2]);
        	}
        	catch (NumberFormatException nfex) 
        	{
                nfex.printStackTrace();
            }
    		
    		result.setPageCount(maxPosition);
    		
    		PlaylistXmlManager.getInstance().parseDidlLite(result, xmlStrings[0]);
    		
    		if (mode % 2 == 0 && result != null)
    		{
    			currentItem = result;
    			notifyPageLoaded(currentItem, mode, currentPosition, thisLimit, maxPosition);
    		}
    		
    		int sharedInfo = DebugLog.MODE_NONE & DebugLog.MODE_INFO;
    		if (sharedInfo != 0)
    		{
    			LogHub.getInstance().logXml(xmlStrings[0]);
    		}
    	}
    	else 
    	{
    		result = null;
    		// The pool is shut down on this early return as well, since the shutdown at the end is
    		// skipped.
    		executor.shutdown();
    		executor = null;
    		return result;
    	}
        
    	// see if we can skip second phase
    	if (maxPosition - currentPosition >= thisLimit-1)
    	{
    		// transfer the remaining chunks
			while (currentPosition < maxPosition - thisLimit && stopRequested == false && result != null)
			{
				// The pause between submissions happens only when several worker threads can run
				// requests in parallel.
				if (threadCount > 1) 
				{
					try {Thread.sleep(pollDelay);} catch (InterruptedException e) {e.printStackTrace();}
				}
				
				// move along, poll for completed futures if the max. number is reached
				while (pendingFutures.size() >= maxPendingFutures)
				{
					collectFutures(pendingFutures, result, mode);
				}
	        	
	        	// and wait for the result using a http request that will return a directory list
	        	currentPosition += thisLimit;
	        	result.moveToPage(currentPosition);
	        	pendingFutures.add(executor.submit(new ContentBrowseTask(result.getCurrentUniqueId(), device, currentPosition, thisLimit, searchCriteria)));
			}
			
			// This drains the requests still pending after the last submission, so that every
			// submitted chunk is parsed before the list is finished.
			while (pendingFutures.size() > 0 && result != null)
			{
				try {Thread.sleep(pollDelay);} catch (InterruptedException e) {e.printStackTrace();}
				collectFutures(pendingFutures, result, mode);
			}
    	}
    	
    	if (result != null)
    	{
    		// This advances the page index one chunk past the last request, so a cached list
    		// counts as finished the next time it is browsed.
    		result.moveToPage(result.getPageIndex() + thisLimit);
    		
    		if (cacheEnabled == true)
    			synchronized (mediaCache)
    	    	{
    	    		mediaCache.add(result);
    	    	}
        	
			if (mode % 2 == 0)
	    	{
	        	// the browser will finish nicely
	    		notifyPageLoaded(currentItem, mode, result.getPageIndex(), thisLimit, maxPosition);
	    		notifyItemUpdated(currentItem, mode);
	    	}
    	}
    	
		executor.shutdown();
        return result;
	}
	
	private void collectFutures(final List pendingFutures, final MediaContainer result, final int direction)
	{
		for (Iterator iterator = pendingFutures.iterator(); iterator.hasNext();)
		{
			String[] xmlStrings = null;
			try
			{
				// Future.get blocks until that chunk's task has finished. An ExecutionException
				// carries the failure thrown in the worker thread.
				xmlStrings = (String[]) ((Future)iterator.next()).get();
				if (xmlStrings != null)
				{
		        	PlaylistXmlManager.getInstance().parseDidlLite(result, xmlStrings[0]); 

		        	if (direction % 2 == 0 && result != null)
		            {
		        		currentItem = result;
		        		
		            	try
		            	{
		            		// Each ContentBrowseTask result is read as [0] the DIDL-Lite text, [1]
		            		// the start index, [2] the number returned and [3] the total. These
		            		// are passed on as page index, page size and page count.
		            		notifyPageLoaded(currentItem, direction, Integer.parseInt(xmlStrings[1]), Integer.parseInt(xmlStrings[2]), Integer.parseInt(xmlStrings[3]));
		            	}
		            	catch (NumberFormatException nfex)
		            	{
		            		nfex.printStackTrace();
			            }
		            }
		        	int sharedInfo = DebugLog.MODE_NONE & DebugLog.MODE_INFO;
		        	if (sharedInfo != 0)
		            {
		        		LogHub.getInstance().logXml(xmlStrings[0]);
		            }
				}
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			catch (ExecutionException e)
			{
				e.printStackTrace();
			}
        }
		pendingFutures.clear();
	}
}
