/*
 * Translates events from the UPnP controller, the device registry and the log hub into numeric
 * actions for the bound RcpService. Each listener callback or controller Message ends in one or
 * more dispatch calls, which pass an action, an object and up to two integer parameters to
 * broadcastMessage. bind must run before anything is delivered, because dispatch drops actions
 * while no service is set. The static initialized flag makes onRendererSelected open the current
 * navigation entry only once, and makes playCurrent use the target UDN until then.
 */
package de.torratix.rcp.android.widget;

import de.torratix.rcp.android.AppSettings;
import de.torratix.rcp.android.RcpService;
import de.torratix.rcp.android.playback.BookmarkOpener;
import de.torratix.rcp.android.playback.RendererSelector;

import app.client.LogHub;
import app.client.LogListener;
import app.client.Message;
import app.torlenia.login.TorleniaCallback;
import app.torlenia.login.model.TorleniaResponse;
import app.upnp.control.VolumeListener;
import app.upnp.control.BrowseRequest;
import app.upnp.control.ControllerListener;
import app.upnp.control.DeviceRegistry;
import app.upnp.control.MediaControlPoint;
import app.upnp.control.PlaybackListener;
import app.upnp.control.UpnpController;
import app.media.model.MediaTrack;
import app.media.model.NavigationEntry;
import app.media.model.NavigationHistory;
import app.player.upnp.DeviceMode;
import app.player.upnp.AmplifierRenderer;
import app.player.upnp.PlayerState;
import app.player.upnp.UpnpRenderer;
import app.rtc.tunnel.ChannelSettings;
import app.rtc.tunnel.SettingsBank;
import app.util.DebugLog;
import app.localization.Messages;
import de.torratix.rcp.core.remote.devices.DeviceInfo;
import de.torratix.rcp.core.remote.devices.StringConverter;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RcpServiceBridge implements VolumeListener, ControllerListener, PlaybackListener, LogListener, TorleniaCallback {

	/**
	 * Set by getInstance and also by every constructor call, so the most recently built bridge is
	 * the shared one. release sets it back to null.
	 */
	private static RcpServiceBridge instance;
	private RcpService service;

	private static Logger logger = null;

	/**
	 * Becomes true in the first onRendererSelected that finds a renderer. Until then, playCurrent
	 * resolves MediaControlPoint's target UDN instead of using the registry's selected one.
	 */
	public static boolean initialized = false;

	public RcpServiceBridge() {
		logger = Logger.getLogger(RcpServiceBridge.class.getName());
		instance = this;
	}

	public static RcpServiceBridge getInstance() {
		if (instance == null) {
			instance = new RcpServiceBridge();
		}
		return instance;
	}

	/**
	 * Stores the service that dispatch forwards to, then registers this bridge with the
	 * controller, with the registry for playback, volume and status events, and with the log hub.
	 */
	public void bind(RcpService rcpService) {
		this.service = rcpService;
		UpnpController.getInstance().addListener(this);
		DeviceRegistry.getInstance().addPlaybackListener(this);
		DeviceRegistry.getInstance().addVolumeListener(this);
		DeviceRegistry.getInstance().addStatusListener(this);

		LogHub.getInstance().addListener(this);
	}

	/**
	 * Clears only the shared reference, so the next getInstance builds a new bridge that has no
	 * service until bind is called on it.
	 */
	public void release() {
		instance = null;
	}

	@Override
	public void onVolumeChanged(int playerState, String title) {
		dispatch(24576, title, playerState);
	}

	@Override
	public void onText(String command) {
		int mode = DebugLog.MODE_NONE;
		int allMode = DebugLog.MODE_ALL;
	}

	@Override
	public void onDeviceMessage(Message msg, StringConverter converter) {
	}

	/**
	 * Each case casts the payload to the type it needs, so a payload of another type throws
	 * ClassCastException. Types 128 and 268435456 share the warning path, and unknown types are
	 * ignored.
	 */
	@Override
	public void onMessage(Message msg) {
		switch (msg.getType()) {
			case 0 :
				onNoMediaServerSelected();
				break;

			case 1 :
				updateDeviceState();
				break;

			case 2 :
				onRendererChanged();
				break;

			case 4 :
				// Unboxing throws NullPointerException if the payload is null.
				setBusyState((Boolean) msg.getPayload());
				break;

			case 16 :
				showError((String) msg.getPayload(), Messages.translate("ERROR"));
				break;

			case 32 :
				onNetworkError();
				break;

			case 64 :
				showMessage(true, (String) msg.getPayload());
				break;

			case 128 :
			case 268435456 :
				showWarning((String) msg.getPayload());
				break;

			case 256 :
				setPlaying(true);
				break;

			case 512 :
				playCurrent();
				break;

			case 1024 :
				forwardError((String) msg.getPayload());
				break;

			case 2048 :
				dispatch(16, msg.getPayload(), 117440512);
				break;

			case 536870912 :
				dispatch(134217728, msg.getPayload());
				break;

			default :
				break;
		}
	}

	/**
	 * With showProgress the message is sent as action 32 and loading is turned on. Without it, the
	 * message is not sent and loading is only turned off.
	 */
	public void showMessage(boolean showProgress, String message) {
		if (showProgress)
			dispatch(32, message);
		setLoading(showProgress);
	}

	public void forwardError(String errorid) {
		onDeviceRemoved(errorid);
	}

	public void setLoading(boolean loading) {
		dispatch(0, loading);
	}

	public void setBusyState(boolean busy) {
		dispatch(32768, busy);
	}

	public void showSyncError(AmplifierRenderer device, DeviceMode mode) {
		// Any mode other than SyncError is ignored, so calling this from updateDeviceState for
		// other non-normal modes does nothing.
		if (mode == DeviceMode.SyncError) {
			if (DebugLog.MODE_NONE == DebugLog.MODE_ALL || DebugLog.forceEnabled) {
				logger.log(Level.INFO, "onSyncError [Sync Error with Corvane Client] -> Show MsgDialog\n");
			}

			// The third argument, 83886080, is the same number that AlertDialogHelper.onMessage
			// handles with showSyncErrorDialog, which expects the device as its object.
			dispatch(256, false, 65536);
			dispatch(16, device, 83886080);
		}
	}

	public void showWarning(String warning) {
		dispatch(32, warning);
	}

	public void showMediaInfo(UpnpRenderer renderer) {
		dispatch(512, renderer.toString());
		updateDeviceState();
	}

	/**
	 * Refreshes media info and device state for the selected AmplifierRenderer, and does nothing
	 * when none is selected.
	 */
	public void onNoMediaServerSelected() {
		AmplifierRenderer device = DeviceRegistry.getInstance().getSelectedDevice();

		if (device != null) {
			showMediaInfo(device);
		}
	}

	public void onRendererSelected() {
		if (DebugLog.MODE_NONE == DebugLog.MODE_ALL || DebugLog.forceEnabled) {
			Logger log = logger;
			if (log != null) {
				log.log(Level.INFO, "onSelectRenderer (normal operation) -> Build and Show UI\n");
			}
		}

		// Unlike onNoMediaServerSelected, this also accepts a renderer that is not an
		// AmplifierRenderer; such renderers only get showMediaInfo.
		UpnpRenderer renderer = DeviceRegistry.getInstance().getSelectedAnyDevice();
		if (renderer == null) {
			return; // somehow, no renderer selected
		}

		if (renderer instanceof AmplifierRenderer) {
			AmplifierRenderer managedRenderer = (AmplifierRenderer) renderer;
			DeviceMode dm = managedRenderer.getDeviceMode();
			DeviceInfo devInfo = managedRenderer.getDeviceInfo();

			// Stores model and firmware under a key made of "Mac=" plus the raw MAC, overwriting
			// any earlier entry for the same device.
			String model = devInfo.getModel() + " | Firmware: " + devInfo.getFirmware();
			AppSettings.getInstance().putDefaultSetting("Mac=" + devInfo.getRawMac(), model);

			// Relies on enum declaration order: every DeviceMode declared up to and including
			// BypassMode counts as normal operation. Reordering DeviceMode changes which modes
			// land here.
			if (dm.ordinal() <= DeviceMode.BypassMode.ordinal()) {
				// normal operation mode
				showMediaInfo(renderer);
				setLoading(false);
				dispatch(64, devInfo.getModel());
			}
			else if (dm == DeviceMode.FirmwareUpdate || dm == DeviceMode.BootloaderUpdate) {
				// firmware or bootloader update: nothing to show
			}
			else if (dm == DeviceMode.SyncError) {
				if (DebugLog.MODE_NONE == DebugLog.MODE_ALL || DebugLog.forceEnabled) {
					logger.log(Level.INFO, "onSyncError [Sync Error with Corvane Client] -> Show MsgDialog\n");
				}
				showSyncError(managedRenderer, DeviceMode.SyncError);

				clearBusy();
				setLoading(false);
			}
		}
		else {
			showMediaInfo(renderer);
		}

		// Both checks read initialized before it is set, so on the first call the action is sent
		// and the bookmark is opened together, and on later calls neither happens.
		if (!initialized) {
			dispatch(150994944, null);
		}
		if (!initialized) {
			NavigationEntry ne = NavigationHistory.getInstance().getCurrentEntry();
			// The opener is not stored; constructing it is the whole step.
			new BookmarkOpener(ne, true);
			initialized = true;
		}

		// Reached on every path that found a renderer, including the firmware and bootloader
		// update modes that show nothing.
		clearBusy();
	}

	public void clearBusy() {
		dispatch(0, false);
	}

	/**
	 * A null selection matches neither instanceof check and sends nothing. Non-normal
	 * AmplifierRenderer modes go to showSyncError, which acts only on SyncError.
	 */
	public void updateDeviceState() {
		UpnpRenderer renderer = DeviceRegistry.getInstance().getSelectedAnyDevice();
		if (renderer instanceof AmplifierRenderer) {
			AmplifierRenderer managedRenderer = (AmplifierRenderer) renderer;
			DeviceMode devMode = managedRenderer.getDeviceMode();
			if (devMode.ordinal() <= DeviceMode.BypassMode.ordinal()) {
				showVolumeState(managedRenderer);
			}
			else {
				showSyncError(managedRenderer, devMode);
			}
		}
		else if (renderer instanceof UpnpRenderer) {
			dispatch(256, false, 131072);
		}
	}

	/**
	 * Returns without sending anything when the device has no settings bank or no selected
	 * channel.
	 */
	public void showVolumeState(AmplifierRenderer device) {
		SettingsBank bank = device.getSettingsBank();

		if (bank == null) {
			return;
		}

		ChannelSettings settings = bank.getSelectedChannel();

		if (settings == null) {
			return;
		}

		int channel = settings.getIndex();

		// Sends 131072 for the headphone channel with incorrect mains phase. On the default source
		// with incorrect phase it sends 196608 when the version is unsupported and 262144
		// otherwise. Every other case sends 196608.
		if (channel == device.getRemoteDevice().getHeadphoneIndex() && device.isMainsPhaseIncorrect()) {
			dispatch(256, false, 131072);
		}
		else if (channel == device.getRemoteDevice().getDefaultSource() && device.isMainsPhaseIncorrect()) {
			if (!device.getRemoteDevice().isVersionSupported()) {
				dispatch(256, false, 196608);
			}
			else {
				dispatch(256, false, 262144);
			}
		}
		else {
			dispatch(256, false, 196608);
		}
	}

	public void playCurrent() {
		// Playing is turned off before a renderer is chosen, on both the fallback path and the
		// switch path.
		dispatch(48, false);
		final DeviceRegistry registry = DeviceRegistry.getInstance();
		String selected = registry.getSelectedUdn();

		if (!initialized) {
			selected = registry.resolveUdn(MediaControlPoint.getTargetUdn());
		}

		// check if any renderer is registered
		if (registry.countActiveDevices() <= app.client.AppSettings.retryCount && selected.equals("")) {
			onNoRenderer();
			return;
		}
		new RendererSelector().switchRenderer(selected, true);
	}

	@Override
	public void onRefresh() {
		dispatch(4194304);
	}

	@Override
	public void onMuteChanged(String id, int playerState, String title) {
		dispatch(28672, new String[]{id, title}, playerState);
	}

	@Override
	public void onItemAdded(BrowseRequest request) {
		// An added item is sent with loading turned on; an updated item, below, is sent with
		// loading turned off.
		dispatch(1048576, request);
		dispatch(0, true);
	}

	@Override
	public void onItemUpdated(BrowseRequest request) {
		dispatch(3145728, request);
		dispatch(0, false);
	}

	@Override
	public void onPageLoaded(BrowseRequest request) {
		dispatch(2097152, request);
	}

	@Override
	public void onDeviceRemoved(String title) {
		// Sends the title with the number that AlertDialogHelper.onMessage handles as the
		// renderer-removed dialog, then sends 256 with false.
		dispatch(16, title, 50331648);
		dispatch(256, false);
	}

	public void onStopped() {
		dispatch(0, false);
		dispatch(4096, null);
	}

	@Override
	public void onStateChanged(PlayerState state, MediaTrack media) {
		// Stopped, paused and playing all turn loading off; other states leave it unchanged. The
		// state goes out as its ordinal, so reordering PlayerState changes the number that is
		// sent.
		if (state == PlayerState.STOPPED || state == PlayerState.PAUSED) {
			setLoading(false);
		}
		else if (state == PlayerState.PLAYING) {
			setLoading(false);
		}
		dispatch(8192, media, state.ordinal());
	}

	@Override
	public void onStatusChanged(String status) {
		// Compared against fixed marker strings and one translated text; "SEEKING" also stands
		// for the renderers' "SEEKING >" and "SEEKING <". Any other value dispatches 12288 with
		// no object.
		if (status.equals("TRANSITIONING")) {
			dispatch(12288, Messages.translate("PLAYER_CONNECTING"));
			dispatch(0, true);
		}
		else if (status.equals("ERROR_OCCURRED") || status.equals(Messages.translate("TORLENIA_LOGIN_ERROR"))) {
			dispatch(0, false);
			dispatch(12288, Messages.translate("PLAYER_ERROR_OCCURRED"));
		}
		else if (status.startsWith("SEEKING")) {
			dispatch(12288, Messages.translate("PLAYER_SEEKING"));
		}
		else {
			dispatch(12288);
		}
	}

	@Override
	public void onTimeChanged(String position, String duration) {
		dispatch(16384, new String[]{position, duration});
	}

	@Override
	public void onNextTrackChanged(MediaTrack track) {
		dispatch(1, track);
	}

	@Override
	public void onResponse(TorleniaResponse response) {
		dispatch(80, response);
	}

	@Override
	public void onItemChanged(MediaTrack media, String message) {
		// Other messages are ignored, and so is TORLENIA_LOGIN_ERROR when media is null.
		if (message.equals("TORLENIA_LOGIN_ERROR") && media != null) {
			dispatch(96, media.getStreamingService());
		}
		else if (message.equals("DEEZER_SKIP_LIMIT")) {
			dispatch(112);
		}
	}

	public void setStatusText(String item) {
		dispatch(33, item);
	}

	public void setPlaying(boolean playing) {
		dispatch(48, playing);
	}

	/**
	 * Called when no UPnP MediaRenderer is available.
	 */
	public void onNoRenderer() {
		dispatch(256, false);
		dispatch(16, null, 16777216);
	}

	/**
	 * Called when no UPnP MediaServer is available.
	 */
	public void onNoMediaServer() {
		setPlaying(false);
		dispatch(16, null, 33554432);
	}

	public void showError(String message, String title) {
		// Loading is turned off before the error dialog is requested with the message as its
		// object.
		dispatch(0, false);
		dispatch(16, message, 67108864);
	}

	public void onNetworkError() {
		dispatch(16, Messages.translate("ERROR_NETWORK_DIALOG_TEXT"), 100663296);
	}

	public void onRendererChanged() {
		updateDeviceState();
		setLoading(false);
	}

	public void onNotify(String filename) {
		dispatch(1024, filename);
	}

	/**
	 * The shorter overloads fill the missing object with null and the missing parameters with -1.
	 */
	public void dispatch(int action) {
		dispatch(action, null, -1, -1);
	}

	public void dispatch(int action, Object object) {
		dispatch(action, object, -1, -1);
	}

	public void dispatch(int action, Object object, int param1) {
		dispatch(action, object, param1, -1);
	}

	public void dispatch(int action, Object object, int param1, int param2) {
		// The field is read once into a local, so the null check and the call use the same
		// reference. With no bound service, the action is dropped.
		RcpService service = this.service;
		if (service != null) {
			service.broadcastMessage(action, object, param1, param2);
		}
	}
}
