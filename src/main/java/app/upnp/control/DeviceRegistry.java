/*
 * Process-wide registry of discovered UPnP renderers, keyed by UDN in discovery order. It tracks
 * which renderer is selected and forwards renderer events to registered listeners. addDevice and
 * registerDevice fill the map, onDeviceUpdate and deselectDevice clear readiness or the selection,
 * and selectDevice picks a renderer and connects it. The dispatch methods take the sender's UDN
 * and pass an event on only when it matches selectedUdn; notifyEvent and dispatchResponse reach
 * every status listener. An empty string in selectedUdn or pendingUdn means none.
 */
package app.upnp.control;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

import org.cybergarage.upnp.Device;

import app.torlenia.login.TorleniaCallback;
import app.torlenia.login.TorleniaManager;
import app.torlenia.login.model.TorleniaResponse;
import app.client.AppSettings;
import app.client.LogHub;
import app.client.Message;
import app.localization.Messages;
import app.media.model.RendererState;
import app.media.model.MediaTrack;
import app.media.model.Playlist;
import app.player.upnp.AmplifierRenderer;
import app.player.upnp.DeviceMode;
import app.player.upnp.PlaybackRenderer;
import app.player.upnp.PlayerState;
import app.player.upnp.UpnpRenderer;
import app.util.MiscUtil;

public class DeviceRegistry  {

	private String selectedUdn = "";
	/**
	 * UDN handled specially by onDeviceUpdate and addDevice: an update for it resets the transport
	 * instead of dropping the selection, and its return reselects it.
	 */
	private String pendingUdn = "";
	private ArrayList playbackListeners = new ArrayList();
	private ArrayList volumeListeners = new ArrayList();
	private ArrayList statusListeners = new ArrayList();
	/**
	 * Maps UDN to UpnpRenderer; insertion order decides the fallback pick in selectDevice. Only
	 * registerDevice, addDevice and notifyDevices lock it.
	 */
	private LinkedHashMap devices = new LinkedHashMap();
	/**
	 * Static and shared; while it is null, playlists are neither loaded nor saved.
	 */
	private static File cacheDir;

	private static DeviceRegistry instance;

	public static void setCacheDir(File dir) {
		cacheDir = dir;
	}

	/**
	 * Created lazily on the first call.
	 */
	public static DeviceRegistry getInstance() {
		if (instance == null)
			instance = new DeviceRegistry();

		return instance;
	}

	/**
	 * Tells every playback listener, whatever the selection, then passes the device on to the
	 * control point.
	 */
	public void onDeviceRemoved(Device dev) {
		for (PlaybackListener l : (ArrayList<PlaybackListener>) playbackListeners) {
			 l.onDeviceRemoved(dev.getFriendlyName());	
		}
		
		UpnpController.getInstance().getUpnpClient().deviceRemoved(dev);
	}

	public void onDeviceUpdate(Device device) {
		String udn = device.getUDN();
		if (!devices.containsKey(udn)) 
			return;

		UpnpRenderer renderer = (UpnpRenderer) devices.get(udn);
		// Every known renderer loses readiness on an update, selected or not; only the selected
		// one can lose the selection.
		renderer.clearReady();
		if (!selectedUdn.equals(udn)) 
			return;
		
		if (renderer instanceof AmplifierRenderer) {
			AmplifierRenderer an = (AmplifierRenderer) renderer;
			// A pending renderer keeps its selection and only resets its transport.
			if (udn.equals(pendingUdn)) {
				an.resetTransport();
				return;
			}
			// Trace: a selected AmplifierRenderer that is not pending is deselected either way.
			// Message(0) is sent when isMainsPhaseIncorrect is false; otherwise control falls
			// through to the Message(1024) path with the device name.
			if (!an.isMainsPhaseIncorrect()) {
				deselectDevice();
				LogHub.getInstance().sendMessage(new Message(0));
				return;
			}
		}
	
		deselectDevice();
		LogHub.getInstance().sendMessage(new Message(1024, device.getFriendlyName()));
	}
	
	/**
	 * Counts ready renderers of any type.
	 */
	public int countActiveDevices() {
		int count = 0;
		
		for (UpnpRenderer renderer : (Collection<UpnpRenderer>) devices.values()) {
			if (renderer.isReady())
				count++;
		}
		return count;
	}



	/**
	 * Null unless the selection is a ready AmplifierRenderer. getSelectedAnyDevice returns any type
	 * regardless of readiness.
	 */
	public AmplifierRenderer getSelectedDevice() 
	{
		if (selectedUdn.equals("")) return null;

		UpnpRenderer device = (UpnpRenderer) devices.get(selectedUdn);

		if (device instanceof AmplifierRenderer && device.isReady()) {
			return (AmplifierRenderer) device;
		}

		return null;
	}

	public TorleniaManager getTorleniaManager() {
		AmplifierRenderer dev = getSelectedDevice();
		
		if (dev != null) {
			return dev.getTorleniaManager();
		}
		return null;
	}

	public UpnpRenderer getSelectedAnyDevice() {
		if (selectedUdn.equals("")) return null;

		return (UpnpRenderer) devices.get(selectedUdn);
	}

	public String getSelectedUdn() {
		return selectedUdn;	}

	public void refreshSubscriptions() {

		// Restarts only ready AmplifierRenderers that are playing and whose resolved media has a
		// source.
		for (AmplifierRenderer device : (ArrayList<AmplifierRenderer>) getActiveRenderers()) {
			if (device.isPlaying()) {
				if (device.resolveMedia() != null && device.resolveMedia().hasSource())
					device.restart();
			}
		}
	}

	/**
	 * Stops the selected renderer before clearing the selection; does nothing when none is
	 * selected or its UDN is no longer in the map.
	 */
	public void deselectDevice() {

		UpnpRenderer device = getSelectedAnyDevice();
		if (device == null) 
			return;
		
		device.stop();
		
		selectedUdn = "";
	}

	public void addPlaybackListener(PlaybackListener listener) {
		playbackListeners.add(listener);
	}

	public void addVolumeListener(VolumeListener listener) {
		volumeListeners.add(listener);
	}

	public void addStatusListener(TorleniaCallback callback) {
		statusListeners.add(callback);
	}
	
	public void notifyEvent(MediaTrack track, String message) {
		for (TorleniaCallback cb : (ArrayList<TorleniaCallback>) statusListeners) {
			cb.onItemChanged(track, message);
		}
	}	

	public void dispatchStateChanged(PlayerState state, MediaTrack track, String udn) {
		// Events from unselected renderers are dropped; the same filter guards every dispatch
		// method that takes a UDN.
		if (!udn.equals(selectedUdn))
			return;
		
		for (PlaybackListener l : (ArrayList<PlaybackListener>) playbackListeners) {
			l.onStateChanged(state,track);	
		}
	}

	/**
	 * Returns ready renderers of any type, unlike getActiveRenderers, which keeps only
	 * AmplifierRenderers.
	 */
	public ArrayList getActiveDevices() {
			Collection<UpnpRenderer> devs = devices.values();
			ArrayList result = new ArrayList();

			for (UpnpRenderer dev : devs) {
				if (dev.isReady())
					result.add(dev);
			}
			return result;
		}

		public void dispatchStatusChanged(String status, String udn) {
			if (!udn.equals(selectedUdn))
				return;
			
			for (PlaybackListener l : (ArrayList<PlaybackListener>) playbackListeners) {
				l.onStatusChanged(status);	
			}
		}
		
		/**
		 * With stripLeadingZeros on, both times go through MiscUtil.stripLeadingZeros before
		 * listeners see them.
		 */
		public void dispatchTimeChanged(String position, String duration, String udn) {
			if (!udn.equals(selectedUdn))
				return;
			
			if (AppSettings.stripLeadingZeros)
				position = MiscUtil.stripLeadingZeros(position);
			
			if (AppSettings.stripLeadingZeros)
				duration = MiscUtil.stripLeadingZeros(duration);
			
			
			for (PlaybackListener l : (ArrayList<PlaybackListener>) playbackListeners) {
				l.onTimeChanged(position, duration);	
			}
		}

		/**
		 * Writes a playlist for every stored renderer, ready or not.
		 */
		public void savePlaylists(boolean flag) {
			if (cacheDir != null) {
				for (UpnpRenderer device : (Collection<UpnpRenderer>) devices.values()) {
					device.savePlaylistFile(cacheDir, flag);
				}
			}
		}

		/**
		 * Returns udn itself when it is known and "" otherwise.
		 */
		public String resolveUdn(String udn)
		{
			if (!devices.containsKey(udn)) return "";

			return  udn;
		}

		public boolean selectDevice(String udn) {
			// With no devices, nothing is selected or connected and the root list is not rebuilt.
			if (devices.size() == 0) {
				return false;
			}

			// For an unknown udn, including "", it falls back to the first ready
			// AmplifierRenderer, else to the first key in discovery order.
			if (!devices.containsKey(udn)) {
				ArrayList devs = getActiveRenderers(); 
				if (devs.size() > 0) { 
					selectedUdn = ((AmplifierRenderer) devs.get(0)).getUdn();
				} else {
					selectedUdn = (String) devices.keySet().toArray()[0];
				}
			} else {
				selectedUdn = udn;
				devices.get(udn);
			}

			UpnpRenderer device = getSelectedAnyDevice();
			boolean result = false;
			
			if (device != null) {
				result = device.connect(UpnpController.getInstance().getUpnpClient());
			}

			// The root list is rebuilt whether or not connect succeeded; the return value reports
			// only the connect.
			UpnpController.getInstance().createRootList(0);
			return result;
		}

		public void dispatchNextTrack(MediaTrack track, String udn) {
			if (!udn.equals(selectedUdn))
				return;
			
			for (PlaybackListener l : (ArrayList<PlaybackListener>) playbackListeners) {
				l.onNextTrackChanged(track);
			}
		}

		public void dispatchVolume(int volume, String text, String udn) {
			if (!udn.equals(selectedUdn))
				return;
			
			for (VolumeListener l : (ArrayList<VolumeListener>) volumeListeners) {
				l.onVolumeChanged(volume, text);
			}
		}

		public void dispatchMute(String muted, int volume, String text, String udn) {
			if (!udn.equals(selectedUdn))
				return;
			
			for (VolumeListener l : (ArrayList<VolumeListener>) volumeListeners) {
				l.onMuteChanged(muted, volume, text);
			}
		}

		/**
		 * Reaches every status listener, with no selection filter.
		 */
		public void dispatchResponse(TorleniaResponse response) {
			for (TorleniaCallback aru : (ArrayList<TorleniaCallback>) statusListeners) {
				aru.onResponse(response);
			}		
		}

		public ArrayList getActiveRenderers() {
			Collection<UpnpRenderer> devs = devices.values();
			ArrayList result = new ArrayList();

			for (UpnpRenderer dev : devs) {
				if (dev instanceof AmplifierRenderer  && dev.isReady())
					result.add(dev);
			}
			return result;
		}

	/**
	 * Same as getPlaybackInfo(false).
	 */
	public Playlist getDisplayState() {
			return getPlaybackInfo(false);
		}
		
	public void registerDevice(UpnpRenderer aur) {
		String udn = aur.getUdn();

		// Duplicates are ignored, so a renderer's playlist file loads only on its first
		// registration.
		synchronized(devices) {
			if (!devices.containsKey(udn)) {
				devices.put(udn, aur);
				if (cacheDir != null)
					aur.loadPlaylistFile(cacheDir);
			}
		}
	}

	
	/**
	 * The renderer type is chosen by manufacturer URL, then device type. A new renderer is stored
	 * only if connected and ready, but it is returned either way. A known renderer gets the fresh
	 * Device and is marked ready again only if it can seek. For the pending UDN, the renderer must
	 * be a AmplifierRenderer. pendingUdn is cleared only for the three listed modes; otherwise the next
	 * update reselects it again.
	 */
	public UpnpRenderer addDevice(Device device)
	{
		UpnpRenderer renderer;
		
		String udn = device.getUDN();

		if (!devices.containsKey(udn)) {
			if (device.getManufactureURL().equals("http://www.torratix.de")) {
				renderer = new AmplifierRenderer(device);
			} else if (device.getDeviceType().indexOf("AiosDevice") >= 0) {
				renderer = new PlaybackRenderer(device);
				} else {
					renderer = new UpnpRenderer(device);
				}

			if (renderer.isConnected() && renderer.isReady()) {
				synchronized (devices) {
					devices.put(udn, renderer);
				}
				if (cacheDir != null)
					renderer.loadPlaylistFile(cacheDir);
			} else {
				// a renderer that is not kept stops its position timer
				renderer.positionTracker.cancel();
			}
		} else {
			// known device: update it
			renderer = (UpnpRenderer) devices.get(udn);
			renderer.setDevice(device);
			if (renderer.canSeek())
				renderer.setReady(true);
			
			if (udn.equals(pendingUdn)) {
				AmplifierRenderer vendorDevice = (AmplifierRenderer) renderer;
				DeviceMode deviceMode = vendorDevice.getDeviceMode();
				
				// The transport is reset before reselection only for NetmodulUpdate.
				if (deviceMode == DeviceMode.NetmodulUpdate) {
					vendorDevice.resetTransport();
				}

				LogHub.getInstance().sendMessage(new Message(64, Messages.translate("PROGRESSBAR_SCANNING_NETWORK")));
				// Reselects and reconnects the returning renderer and rebuilds the root list.
				selectDevice(pendingUdn);
				if (deviceMode == DeviceMode.ApplyNetworkProfile || deviceMode == DeviceMode.NetmodulUpdate || deviceMode == DeviceMode.BootloaderUpdate) {
					vendorDevice.setDeviceMode(DeviceMode.Default);
					pendingUdn = "";	
				}
				// Message(512) is sent whether or not the mode was cleared.
				LogHub.getInstance().sendMessage(new Message(512));
			}
		}
		
		return renderer;
	}

	/**
	 * Null when the UDN is unknown or the renderer is not an AmplifierRenderer.
	 */
	public AmplifierRenderer getRendererByUdn(String udn) {
		UpnpRenderer ar = (UpnpRenderer) devices.get(udn);

		if (ar != null && ar instanceof AmplifierRenderer) {
			return (AmplifierRenderer) ar;
		}

		return null;
	}


	public void notifyDevices(RendererState state) {
		// Locks the map so a concurrent registration cannot change it during iteration.
		synchronized(devices) {
			for (Object obj : devices.values()) {
				UpnpRenderer render = (UpnpRenderer) obj;
				render.onEvent(state);
			}
		}
	}

	public Playlist getPlaybackInfo(boolean active) {
		// No devices at all gives null, but devices with no valid selection give a new empty
		// Playlist.
		if (devices.size() == 0) 
				return null;

		UpnpRenderer ar = (UpnpRenderer) devices.get(selectedUdn);
		if (ar == null) 
			return new Playlist();

		// active uses selectPlaylist; otherwise getPlaylist is used.
		return active ? ar.selectPlaylist() : ar.getPlaylist();
	}
}
