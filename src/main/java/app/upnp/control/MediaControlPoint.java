/*
 * Cyberlink UPnP control point that registers itself for SSDP notifies, search responses, GENA
 * events and device add or remove callbacks. It sorts devices by device-type substring into media
 * servers and renderers, held in static lists that are rebuilt from the library's device list on
 * each add or remove of a known type. Added and removed devices are then reported to the
 * UpnpController singleton with their type code. LastChange event values are repaired, parsed into
 * a RendererState and handed to DeviceRegistry. When AppSettings.periodicRestart is set, a Timer
 * runs ControlPointRestartTask at a fixed interval.
 */
package app.upnp.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.device.NotifyListener;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.event.EventListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;

import app.client.AppSettings;
import app.client.LogHub;
import app.media.model.RendererState;
import app.util.PlaylistXmlManager;
import app.util.DebugLog;

public class MediaControlPoint extends ControlPoint implements NotifyListener, EventListener, SearchResponseListener, DeviceChangeListener {

	/**
	 * Type codes passed to UpnpController with each device; devices that stay UNKNOWN_TYPE are
	 * dropped before the lists are rebuilt or anyone is notified.
	 */
	public static int UNKNOWN_TYPE = -1;
	public static int SERVER_TYPE = 0;
	public static int RENDERER_TYPE = 1;
	private static Logger logger;

	/**
	 * UDNs reported by deviceRemoved; updateDeviceLists leaves servers in this list out (renderers
	 * are not filtered), and deviceAdded takes a UDN back out when that device returns.
	 */
	private List removedUdns = new ArrayList();
	/**
	 * Static, so both lists are shared by every instance, including one created to replace an
	 * earlier control point; updateDeviceLists guards both with serverList's monitor.
	 */
	private static DeviceList rendererList = new DeviceList();
	private static DeviceList serverList = new DeviceList();
	/**
	 * An empty targetUdn makes isTargetPresent match renderers by manufacturer URL instead of by
	 * UDN; an empty defaultUdn makes hasDefaultDevice true for any server.
	 */
	private static String targetUdn = "";
	private static String defaultUdn = "";

	private Timer searchTimer;
	private String selectedDeviceUdn = "";

	/**
	 * 1200 * 1000 ms = 1,200,000 ms, i.e. 20 minutes, used both as the first delay and as the
	 * repeat period of the restart timer.
	 */
	private long searchIntervalMs = 1200 * 1000;

	public MediaControlPoint() {
		super();

		logger = Logger.getLogger(getClass().getName());

		addNotifyListener(this);
		addSearchResponseListener(this);
		addEventListener(this);
		addDeviceChangeListener(this);
		setNMPRMode(true);

		// The periodic restart only runs when AppSettings enables it.
		if	(AppSettings.periodicRestart) {

			startSearchTimer();
		}
	}

	/*
	 * device lists
	 */

	public static void setDefaultUdn(String udn) {
		defaultUdn = udn;
	}

	public static String getTargetUdn() {
		return targetUdn;
	}

	public static String getDefaultUdn() {
		return defaultUdn;
	}

	public boolean hasDevice(String udn) {
		// An empty UDN means "any server": the result is just whether serverList is non-empty.
		if (udn.length() == 0) {
			return (serverList.size() > 0);
		}

		synchronized (serverList) {
			int size = serverList.size();

			for (int i=0; i<size; i++) {
				Device device = serverList.getDevice(i);
				if (device.getUDN().equals(udn)) {
					return true;
				}
			}
		}
		return false;
	}

	public void setSelectedDeviceUdn(String udn) {
		selectedDeviceUdn = udn;
	}

	public String getSelectedDeviceUdn() {
		return selectedDeviceUdn;
	}

	@Override
	public void deviceAdded(Device dev) {
		int type = UNKNOWN_TYPE;

		// Checked in order, so a type string containing both "MediaServer" and "MediaRenderer"
		// counts as a server; e.g. "urn:schemas-upnp-org:device:MediaServer:1" gives SERVER_TYPE.
		if	(dev.getDeviceType().indexOf("MediaServer") >= 0) {
			type = SERVER_TYPE;
		} else
		if	((dev.getDeviceType().indexOf("MediaRenderer") >= 0) || (dev.getDeviceType().indexOf("AiosDevice") >= 0)) {
			type = RENDERER_TYPE;
		}

		if	(type == UNKNOWN_TYPE) {
			return;
		}

		if	((DebugLog.MODE_NONE & DebugLog.MODE_ERROR) != 0) {

			String udn = dev.getUDN();

			String msg;
			if	(type == SERVER_TYPE) {
				msg = "Device added (Media Server):  " + dev.getFriendlyName() + ", uuid = " + udn + "\n";
			} else {
				msg = "Device added (Media Renderer): " + dev.getFriendlyName() + ", uuid = " + udn + "\n";
			}

			LogHub.getInstance().logInfo(msg);
		}

		String udn = dev.getUDN();

		// Clearing the removed mark must come before the rebuild, or a server that comes back
		// would stay out of serverList.
		if	(removedUdns.contains(udn)) {
			removedUdns.remove(udn);
		}

		/**
		 * update device lists
		 */
		updateDeviceLists();

		// The controller is told after the rebuild, so the new device is already in serverList or
		// rendererList when it reacts.
		UpnpController.getInstance().onDeviceAdded(dev, type);
	}

	@Override
	public void deviceNotifyReceived(SSDPPacket packet) {
		if (DebugLog.MODE_NONE == DebugLog.MODE_ALL || DebugLog.forceEnabled) {
			if (packet.isDiscover()) {
				String st = packet.getST();
				logger.log(Level.INFO, "ssdp:discover : ST = " + st + "\n");
			} else if (packet.isAlive()) {
				String uuid = packet.getUSN();
				String nt = packet.getNT();
				String location = packet.getLocation();
				logger.log(Level.INFO, "ssdp:alive : uuid = " + uuid + ", NT = " + nt + ", location = " + location + "\n");
			} else if (packet.isByeBye()) {
				String uuid = packet.getUSN();
				String nt = packet.getNT();
				logger.log(Level.INFO, "ssdp:byebye : uuid = " + uuid + ", NT = " + nt + "\n");
			}
		}
	}

	@Override
	public void deviceRemoved(Device dev) {

		int type = UNKNOWN_TYPE;

		if	(dev.getDeviceType().indexOf("MediaServer") >= 0) {
			type = SERVER_TYPE;
		} else
		if	((dev.getDeviceType().indexOf("MediaRenderer") >= 0) || (dev.getDeviceType().indexOf("AiosDevice") >= 0)) {
			type = RENDERER_TYPE;
		}

		if	(type == UNKNOWN_TYPE) {
			return;
		}

		if	((DebugLog.MODE_NONE & DebugLog.MODE_ERROR) != 0) {

			String msg = "Device removed " + dev.getFriendlyName() + "\n";
			LogHub.getInstance().logInfo(msg);
		}

		// Marking before the rebuild makes updateDeviceLists leave this server out even if
		// getDeviceList still returns it.
		removedUdns.add(dev.getUDN());

		/**
		 * update device lists
		 */
		updateDeviceLists();

		UpnpController.getInstance().onDeviceRemoved(dev, type);
	}

	@Override
	public void deviceSearchResponseReceived(SSDPPacket packet) {
		if (DebugLog.MODE_NONE == DebugLog.MODE_ALL || DebugLog.forceEnabled) {
			String uuid = packet.getUSN();
			String target = packet.getST();
			String location = packet.getLocation();
			int leasetime = packet.getLeaseTime();
			logger.log(Level.INFO, "device search Response : uuid = " + uuid + ", target = " + target + ", location = " + location + ", leasetime = " + leasetime + "\n");
		}
	}

	/**
	 * Builds an HTML fragment; with two devices it reads "<b>Device Num = 2</b><br/>[0] name,
	 * lease, elapsed<br/>[1] ...".
	 */
	public String describeDevices() {
		DeviceList device_list = getDeviceList();
		int size = device_list.size();

		String result = "<b>Device Num = " + size + "</b><br/>";

		for	(int i=0; i<size; i++) {
			Device dev = device_list.getDevice(i);
			result += "[" + i + "] " + dev.getFriendlyName() + ", " + dev.getLeaseTime() + ", " + dev.getElapsedTime() + "<br/>";
		}
		return result;
	}

	@Override
	public void eventNotifyReceived(String uuid, long seq, String name, String value) {
		// Only the LastChange state variable is handled; events for any other variable are
		// ignored.
		if (name.equals("LastChange")) {
			String xml2 = new String(value);
			// Bare "&convert" and "&id" become "&amp;" entities so the XML parses. Text already
			// written as "&amp;id" does not match and is left alone.
			String xml = xml2.replace("&convert", "&amp;convert").replace("&id", "&amp;id");

			if	((DebugLog.MODE_NONE & DebugLog.MODE_WARN) != 0) {

				LogHub.getInstance().logXml(xml);
			}

			// A null result from the parser means nothing is forwarded to DeviceRegistry.
			final RendererState item = PlaylistXmlManager.getInstance().parseRendererResponse(xml, new String(uuid));

			if	(item != null) {

				/**
				 * notify media related classes
				 */
				DeviceRegistry.getInstance().notifyDevices(item);
			}
		}
	}

	/*
	 * without a target UDN, any renderer with the manufacturer URL counts as present
	 */
	public boolean isTargetPresent() {

		int size = rendererList.size();

		// size is read once without locking; if updateDeviceLists shrinks the list meanwhile,
		// getDevice throws ArrayIndexOutOfBoundsException, and the catch below ends the scan with
		// false.
		if	(size == 0) {
			return false;
		}

		if	(targetUdn.length() == 0) {

			for	(int i=0; i<size; i++) {

				try {

					Device dev = rendererList.getDevice(i);

					if	(dev.getManufactureURL().equals("http://www.torratix.de")) {

						return true;
					}
				} catch (ArrayIndexOutOfBoundsException ex) {

					break;
				}
			}

			return false;

		} else {

			for	(int i=0; i<size; i++) {

				try {

					Device dev = rendererList.getDevice(i);

					if	(dev.getUDN().equals(targetUdn)) {

						return true;
					}
				} catch (ArrayIndexOutOfBoundsException ex) {

					break;
				}
			}

			return false;
		}
	}

	/**
	 * With an empty defaultUdn this is true as soon as any server is listed, via hasDevice's
	 * empty-UDN case.
	 */
	public boolean hasDefaultDevice() {

		return hasDevice(defaultUdn);
	}

	/*
	 * timer search functionality
	 */

	public void startSearchTimer() {

		// Each call creates a new Timer; the task first runs one interval after scheduling and
		// then once every interval.
		searchTimer = new Timer();
		searchTimer.schedule(new ControlPointRestartTask(this), searchIntervalMs, searchIntervalMs);
	}

	/*
	 * refresh
	 */

	public void refresh() {

		// Look for new devices
		search();

		// Renew subscriptions for new devices
		renewSubscriberService();
	}

	public void updateDeviceLists() {

		// Both lists are cleared and refilled from the library's full device list, so they reflect
		// only its current contents, minus servers marked in removedUdns.
		DeviceList device_list = getDeviceList();
		int size = device_list.size();

		// The same serverList monitor is taken by hasDevice and getSelectedDevice, so they never
		// see a list that has been cleared but not yet refilled.
		synchronized (serverList) {
			serverList.clear();
			rendererList.clear();

			for	(int i=0; i<size; i++) {

				Device dev = device_list.getDevice(i);

				if	(dev.getDeviceType().indexOf("MediaServer") >= 0) {

					String udn = dev.getUDN();

					if	(removedUdns.contains(udn) == false) {

						serverList.add(dev);
					}

				} else
				if	((dev.getDeviceType().indexOf("MediaRenderer") >= 0) || (dev.getDeviceType().indexOf("AiosDevice") >= 0)) {

					rendererList.add(dev);
				}
			}
		}
	}

	/*
	 * target device
	 */

	public static void setTargetUdn(String udn) {
		targetUdn = udn;
	}

	/**
	 * Returns null when no listed server has the selected UDN, for example before any selection is
	 * made.
	 */
	public Device getSelectedDevice() {

		synchronized (serverList) {
			for	(int i=0; i<serverList.size(); i++) {

				Device dev = serverList.getDevice(i);

				if	(dev.getUDN().equals(selectedDeviceUdn))	{
					return dev;
				}
			}
		}

		return null;
	}

	/**
	 * Returns the shared list itself; updateDeviceLists clears and refills it in place under
	 * serverList's monitor.
	 */
	public DeviceList getServerList() {

		return serverList;
	}

	public DeviceList getRendererList() {

		return rendererList;
	}
}
