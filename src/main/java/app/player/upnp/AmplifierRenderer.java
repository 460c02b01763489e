/*
 * Drives a networked amplifier as a UPnP renderer and adds a second command channel, a
 * TunnelDataHandler socket, for device-specific control. connect first clears active, then runSync
 * opens the tunnel to the presentation host and port and runs two handshake stages. Each stage
 * polls the status field, which setStatus writes. runSync then runs the loaded device class's
 * startup sequence and sends the closing commands. Setters such as setSource, setChannelDefinition
 * and handleProtocolCommand store device state in the shared DeviceInfo, VolumeSettings,
 * SettingsBank, FmPresetManager and NetworkProfileList objects, and post LogHub messages only
 * while active. Playback and volume overrides map between UPnP values and the device's channels
 * and levels.
 */
package app.player.upnp;

import app.torlenia.login.TorleniaManager;
import app.client.AppSettings;
import app.client.LogHub;
import app.client.Message;
import app.localization.Messages;
import app.upnp.control.MediaControlPoint;
import app.media.model.RendererState;
import app.media.model.MediaServer;
import app.media.model.MediaTrack;
import app.media.model.RepeatMode;
import app.rtc.tunnel.ChannelSettings;
import app.rtc.tunnel.FmPresetManager;
import app.rtc.tunnel.InputSource;
import app.rtc.tunnel.NetworkProfileList;
import app.rtc.tunnel.SettingsBank;
import app.rtc.tunnel.TunnelDataHandler;
import app.rtc.tunnel.VolumeSettings;
import app.rtc.tunnel.WifiProfile;
import app.upnp.control.DeviceRegistry;
import app.util.DebugLog;
import app.util.MiscUtil;
import app.bralavio.BralaVioService;
import de.torratix.rcp.core.remote.devices.DeviceInfo;
import de.torratix.rcp.core.remote.devices.TorratixDevice;
import de.torratix.rcp.core.remote.devices.StringConverter;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;

public class AmplifierRenderer extends UpnpRenderer
{
	/**
	 * Static and shared by all instances; each call of the Device constructor assigns it again.
	 */
	private static Logger log;
	/** Class reference for device commands */
	private TorratixDevice remoteDevice;
	/** Incorrect Phase Mains Voltage */
	private boolean mainsPhaseIncorrect;
	/** synchronization elapsed time */
	private int elapsedTime;
	/** Asynchronous response code */
	private volatile int status;
	/**
	 * Receives the command and argument pairs split by handleCommand, and goes along with device
	 * messages to LogHub.
	 */
	private StringConverter callback = null;
	/**
	 * Created once per instance, on the first sync that passes the startup stage; it stays null
	 * before that.
	 */
	private BralaVioService session = null;
	private TorleniaManager torleniaManager = null;
	/** Data from DNx device  */
	private DeviceInfo deviceInfo;
	private FmPresetManager presets;
	private VolumeSettings settings;
	/** Data from volume configuration */
	private SettingsBank settingsBank;
	private NetworkProfileList networkProfiles;
	/**
	 * Built with this renderer in the Device constructor; every command method sends through it.
	 */
	private TunnelDataHandler transport;
	/** default tcp port */
	private int port;

	/**
	 * Creates none of the helper objects (deviceInfo, settings, transport and the rest) and does
	 * not assign log; methods that use them need the Device constructor.
	 */
	public AmplifierRenderer()
	{
		super();
	}

	/**
	 * Sleeps 25 ms and adds 25 to elapsedTime. It returns false and resets the count once the
	 * total passes AppSettings.connectTimeout, or on interrupt. Example: with a timeout of 1000,
	 * the 41st tick reaches 1025 and returns false.
	 */
	private boolean waitTick()
	{
		boolean result = true;
			try
			{
				Thread.sleep(25L);
				this.elapsedTime += 25;
				if( this.elapsedTime > AppSettings.connectTimeout )
				{
					this.elapsedTime = 0;
					result = false;
				}
			}
			catch(InterruptedException e)
			{
				this.elapsedTime = 0;
				result = false;
			}
		return result;
	}

	/**
	 * Builds an object through its no-argument constructor by reflection. It prints the exception
	 * and returns null when the class is missing, cannot be instantiated or is not accessible.
	 */
	private static Object instantiate(String name)
	{
		try
		{
			return Class.forName(name).newInstance();
		}
		catch (InstantiationException e) {
			System.out.println(e);
		} 
		catch (IllegalAccessException e) {
			System.out.println(e);
		} 
		catch (ClassNotFoundException e) {
			System.out.println(e);
		}
		return null;
	}

	/**
	 * Stage 0 waits for status 33 after command 32, and stage 1 waits for 118 after 117; any other
	 * stage number returns false.
	 */
	private boolean runSyncStage(int stage)
	{
		boolean result = true;
		this.elapsedTime = 0;

		if( stage == 0 )
		{
			// Up to three tries. A failed send or a timeout moves on to the next try, and since
			// waitTick zeroes elapsedTime on timeout, each retry gets the full timeout again.
			for( int i = 0; i < 3; i++ )
			{
				result = applyCommand(32, -1);
				while( result && this.status != 33 )
				{
					result = waitTick();
				}
				if( result ) {
					break;
				}
			}
			// Cleared after the stage so a later wait starts from no reply code.
			this.status = 0;
		}
		else
		if( stage == 1 )
		{
			result = applyCommand(117, -1);
			while( result && this.status != 118 )
			{
				result = waitTick();
			}
			this.status = 0;
		}
		else
		{
			result = false;
		}
		return result;
	}

	/*****************************
	 *                           *
	 *   Messaging, Callbacks    *
	 *                           *
	 ****************************/
	public void showError(int error)
	{
		// remoteDevice must already be loaded by selectDeviceClass. Any valid text other than the
		// exact phrase sets the flag back to false.
		String message = remoteDevice.getErrorText(error);
		// The mains phase flag is set by exact text match even when not active. Only the
		// user message needs the renderer to be active.
		if( !message.equals("INVALID ERROR") )
		{
	 		mainsPhaseIncorrect = (message.equals("Mains Phase incorrect"));
	 		if( active )
	 		{
	 			message = Messages.translate("ERROR_HARDWARE_TEXT") + " " + message + "</b><br/><br/>";
	 			LogHub.getInstance().sendMessage(new Message(16, message));
	 		}
		}
	}

	public void notifyReady()
	{
		if( active ) {
			LogHub.getInstance().sendMessage(new Message(0));
		}
	}

	public void setCurrentTrack(MediaTrack track)
	{
		this.currentMedia = track;
	}

	/**
	 * Starts the first track of the main playlist, as a tapped row does, whatever played before.
	 * Returns false when the playlist is empty.
	 */
	public boolean startPlaying()
	{
		prepareTransition();
		this.playlist.selectTrack(0);
		this.currentMedia = this.playlist.getCurrentTrack();
		// false because prepareTransition already ran above. With an empty playlist currentMedia
		// is null, so reloadCurrent reports UPNP_STOPPED and this method returns false.
		reloadCurrent(false);
		return this.currentMedia != null;
	}

	public void onAcknowledge()
	{
		// nothing to do; the tunnel handler stores the reply code with setStatus
	}

	public void notifySyncComplete()
	{
		if( active ) {
			LogHub.getInstance().sendMessage(new Message(268435456, Messages.translate("SYNC_COMPLETE")));
		}
	}

	public void notifyInfo(String text)
	{
		if( active )
		{
			text = Messages.translate("DNX_INFO_MESSAGE") + " " + text + "</b><br/><br/>";
			LogHub.getInstance().sendMessage(new Message(2048, text));
		}
	}

	public void notifyIfDefaultMode()
	{
		if( active )
		{
			// getDeviceMode reports the stored mode only while active, so this message goes out
			// only when active and the mode is Default.
			DeviceMode info = getDeviceMode();
			if( info == DeviceMode.Default )
			{
				// the last command is not valid in this operation mode
				LogHub.getInstance().sendMessage(new Message(32));
			}
		}
	}

	@Override
	public void notifyVolume()
	{
		// Uses the label of the selected channel. readVolume gives the channel level when grouped
		// and the Master level otherwise.
		String name = settings.formatLevel(channel);
		String text = settings.getEnabledText();
		DeviceRegistry.getInstance().dispatchVolume(readVolume(), name, udn);
		DeviceRegistry.getInstance().dispatchMute(text, readVolume(), name, udn);
		DeviceRegistry.getInstance().dispatchStateChanged(playState, currentMedia, udn);	
	}

	@Override
	public void clearReady()
	{
		this.ready = false;
	}

	public void notifyGroupChanged()
	{
		if( active ) {
			LogHub.getInstance().sendMessage(new Message(536870912, getUdn()));
		}
	}

	public void resetTransport() 
	{
		// No socket exists before the first connect.
		if( transport.getSocket() != null )
			transport.getSocket().close();
	}

	public int loadChannels()
	{
		return settingsBank.loadFromDevice(remoteDevice);
	}

	/*****************************
	 *                           *
	 *      UPnP Overrides       *
	 *                           *
	 ****************************/
	@Override
	public String getVolumeText()
	{
		// The selected channel's level text when grouped, otherwise the Master level text.
		if( isGrouped() )
			return settings.formatLevel(channel);
		return settings.formatLevel("Master");
	}

	@Override
	public String toString()
	{
		// Adds the model in brackets unless it is empty or already in the friendly name. Example:
		// "Kitchen" with model "X1" gives "Kitchen (X1)", while "X1 Kitchen" stays as it is.
		String friendlyName = device.getFriendlyName();
		String name = deviceInfo.getModel();
		if( !name.equals("") && !friendlyName.contains(name) )
			return friendlyName + " (" + deviceInfo.getModel() + ")";
		return friendlyName;
	}

	@Override
	public int getVolume()
	{
		// Raw levels of 20 and up pass through. Below 10 reads as 12 and 10 to 19 as 14, so 5
		// gives 12 and 15 gives 14.
		int value = readVolume();
		if( value >= 20 ) // We have a good volume
			return value;
		else
		if( value < 10 )  // silence
			value = 12;
		else
		if( value < 20 )  // still too low
			value = 14;
		return value;
	}

	// adjusts low values for the device
	@Override 
	public int toDeviceVolume(int value)
	{
		// Only exactly 0 becomes 12 and exactly 10 becomes 14. Other values below 20, such as 5,
		// pass through unchanged.
		if( value >= 20 )
			return value;
		else
		if( value == 10 )
			value = 14;
		else
		if( value == 0 )
			value = 12;
		return value;
	}

	@Override
	public int readVolume()
	{
		// Grouped reads the selected channel's level, otherwise Master.
		if( isGrouped() )
			return settings.getLevelFor(channel);
		return settings.getLevelFor("Master");
	}

	@Override
	public void sendVolume(String message)
	{
		// nothing to do
	}

	@Override
	public void stop() 
	{
		// Command 89 goes out before the socket is closed so it can still be sent. Each pause
		// ignores interrupts, so stop takes about a second before the base stop runs.
		applyCode(89);
		try 
		{
			Thread.sleep(500);
		}
		catch( InterruptedException e) 
		{
			// do nothing
		}
		resetTransport();
		try 
		{
			Thread.sleep(500);
		}
		catch( InterruptedException e ) 
		{
			// do nothing
		}
		super.stop();
	}

	@Override
	public void play()
	{
		// Fast-forward and rewind send their device command only when fastForward(false) or
		// rewind(false) returns true; otherwise they fall to the plain play branch further down.
		// PLAYING, SEEKING and the other states do nothing.
		if( this.playState == PlayerState.FASTFORWARD && fastForward(false) )
		{
			applyCommand(49, 6);
		}
		else
		if( this.playState == PlayerState.REWIND && rewind(false) )
		{
			applyCommand(41, 6);
		}
		else
		if( this.playState == PlayerState.PAUSED )
		{
			if (avTransport.play())
				this.userInitiated = true;
			else
				handleError();
		}
		else
		if( (this.playState == PlayerState.STOPPED || this.playState == PlayerState.UPNP_STOPPED) && !this.playStarted )
		{
			// A fresh start from a stop: the playlist index is restored from its saved value
			// before the track is loaded.
			selectPlaylist().syncIndexFromSaved();
			this.currentMedia = selectPlaylist().getCurrentTrack();
			this.userInitiated = true;
			reloadMedia();
		}
		else
		if( this.playState == PlayerState.FASTFORWARD || this.playState == PlayerState.REWIND)
		{
			if (avTransport.play())
				this.userInitiated = true;
			else
				handleError();
		}
	}

	@Override
	public boolean playNextTrack()
	{
		MediaTrack media = this.currentMedia;
		// A source-backed track the Torlenia manager says must not be reloaded stops the skip. It posts an
		// event and returns false without advancing.
		if( media != null && media.hasSource() && !torleniaManager.shouldReload(this.currentMedia) )
		{
			DeviceRegistry.getInstance().notifyEvent(this.currentMedia, "DEEZER_SKIP_LIMIT");
			return false;
		}
		// Advances only after playback has started or from STOPPED. It sets UPNP_CONNECTING and
		// dispatches it; this method sends nothing to the renderer itself.
		if( this.playStarted || this.playState == PlayerState.STOPPED )
		{
			prepareTransition();
			this.currentMedia = selectPlaylist().nextTrack(true);
			this.playState = PlayerState.UPNP_CONNECTING;
			DeviceRegistry.getInstance().dispatchStateChanged(playState, currentMedia, udn);
			return true;
		}
		return false;
	}

	@Override
	public void toggleMute()
	{
		// On failure Message(32) is posted whatever the active flag or the mode.
		boolean sent = applyCode(84);
		if( !sent ) {
			LogHub.getInstance().sendMessage(new Message(32));
		}
	}

	@Override
	public void decreaseVolumeBy(String string, boolean send, int step)
	{
		// 82 by default, or 86 when Room2 is the selected channel and grouped. Each call starts a
		// new thread; the lock is held only while the thread starts.
		int command = 82;
		if( channel.equals("Room2") && isGrouped() )
			command = 86;
		synchronized( volumeLock ) 
		{
			new Thread(new VolumeDownCommandTask(this, command, string)).start();
		}
	}

	@Override
	public void increaseVolumeBy(String string, boolean send, int step)
	{
		// 83 by default, or 87 for grouped Room2; the same threading applies as for volume down.
		int command = 83;
		if( channel.equals("Room2") && isGrouped() )
			command = 87;
		synchronized( volumeLock ) 
		{
			new Thread(new VolumeUpCommandTask(this, command, string)).start();
		}
	}

	@Override
	public void setMuteRemote(boolean state)
	{
		muted = state;
		// The label from setEnabledFlag goes out with the current level.
		String label = settings.setEnabledFlag(state);
		String name = settings.formatLevel(channel);
		DeviceRegistry.getInstance().dispatchMute(label, readVolume(), name, udn);
	}

	@Override
	public boolean connect(MediaControlPoint ctrl)
	{
    	// Cleared first so every active-gated notification stays silent during sync. While
    	// it is false, getDeviceMode reports Sync and isGrouped reports false.
    	active = false;
		String text = Messages.translate("PROGRESSBAR_SYNCHRONIZING");
		LogHub.getInstance().sendMessage(new Message(64, text));

		boolean sync = runSync();	
		// Sync runs before the base connect, and the base connect runs even after a failed sync.
		// The non-short-circuit & returns true only when both succeed.
		boolean success = super.connect(ctrl);

		return success & sync;
	}

	public void reportStatus(int volume, String label)
	{
		// The level is always stored first, even when nothing is dispatched.
		String name = settings.setLevelFor(volume, label);
		if( isGrouped() && !label.equals(channel) )
		{
			/** Volume change, but not the selected group */
			return;
		}
		else
		{
		    if( !isGrouped() )
		    {
		    	/** Volume change and no group is active */
		    	name = getVolumeText();
		    }
			// While muted, a level above 0 unmutes first and then dispatches. A level of 0 while
			// muted dispatches nothing.
			if( !muted )
			{
				DeviceRegistry.getInstance().dispatchVolume(volume, name, udn);
			}
			else
			{
			    /** Volume change while the device was muted */
				if( volume > 0 )
				{
					setMuteRemote(false);
					DeviceRegistry.getInstance().dispatchVolume(volume, name, udn);
				}
			}
		}
	}

	@Override
	public void queueNext(MediaTrack media)
	{
		// Source-backed media whose service is not ready returns at once; it neither queues nor
		// clears the next URI.
		if( media != null && media.hasSource() )
		{
			if( !torleniaManager.isServiceReady(media) )
				return;
		}
		if( deviceInfo.isNewNetmodule() )
		{
			super.queueNext(media);
		}
		else
		{
			// Gapless mode with a user start queues the next URI. Other modes only announce it.
			// Null media or no user start clears the next URI with empty strings.
			if( media != null && gaplessMode == GaplessMode.GAPLESS && this.userInitiated )
			{
				avTransport.setNextTransportUri(media.getUrl(), media.getDidlXmlWithResources());
			    DeviceRegistry.getInstance().dispatchNextTrack(media, udn);
			}
			else
			if( media != null && gaplessMode != GaplessMode.GAPLESS && this.userInitiated )
			{
				DeviceRegistry.getInstance().dispatchNextTrack(media, udn);
			}
			else
			{
				avTransport.setNextTransportUri("", "");
				DeviceRegistry.getInstance().dispatchNextTrack((MediaTrack)null, udn);
			}
		}
	}

	public void handleCommand( String data )
	{
		// Any other data must have at least one character. The first character is the command and
		// the rest the argument, so "V42" gives "V" and "42".
		if( !data.equals("?????") )
		{
			String command  = data.substring(0, 1);
			String argument = data.substring(1, data.length());
			callback.convert(command, argument);
		} 
		else
		{
			Message response = new Message(255);
			LogHub.getInstance().sendDeviceMessage(response, callback);
		}
	}

    @Override
    public void onEvent( RendererState control )
    {
    	// Only events whose id matches the current AVTransport session reach handleStatus; events
    	// from other subscriptions are ignored.
    	String sub = avTransport.getSessionId();
    	if( control.getId().equals(sub) )
    	{
    		handleStatus(control);
    	}
    }

	public void onBootloaderUpdate(int upd)
	{
		// Reads the stored mode straight from deviceInfo, so this works while not active. Values
		// other than 0 and 1 leave the mode unchanged.
		if( deviceInfo.getOperationMode() == DeviceMode.BootloaderUpdate )
		{
			Message response = null;
			if( upd == 1 )
			{
				response = new Message(1);
				response.setPayload(Messages.translate("BOOTLOADER_UPDATE_COMPLETE"));
			} else
			if( upd == 0 )
			{
				response = new Message(0);
				response.setPayload(Messages.translate("BOOTLOADER_UPDATE_COMPLETE"));
			}
			if( response != null )
			{
				// The mode goes back to Default before the message is sent.
				setDeviceMode(DeviceMode.Default);
				LogHub.getInstance().sendDeviceMessage(response, callback);
			}
		}
	}

	public void setSource(int index)
	{
		if( active )
		{
			// The index is stored only while active and only when it differs from the
			// current one.
			if( settingsBank.getSelectedIndex() != index )
			{
				// The target level and the selected index both take the new index.
				settings.setTargetLevel(index);
				settingsBank.setSelectedIndex(index);
				LogHub.getInstance().sendMessage(new Message(2));
			}
		}
	}

	public void setChannelSettingNumber(int index, int value)
	{
		ChannelSettings info = settingsBank.getChannel(index);
		// The setting number is always stored; the update message is suppressed for USER_SETTING channels.
		info.setSettingNumber(value);
		if( active && info.getSource() != InputSource.USER_SETTING )
			LogHub.getInstance().sendMessage(new Message(2));
	}

	public void setChannelDefinition(int index, int[] list)
	{
		ChannelSettings info = settingsBank.getChannel(index);
		info.loadFromArray(list, true);
		// Same message rule as setChannelSettingNumber.
		if( active && info.getSource() != InputSource.USER_SETTING )
			LogHub.getInstance().sendMessage(new Message(2));
	}

	public void setNetworkProfileData(int status, int index, char[] header)
	{
		WifiProfile info = networkProfiles.getProfile(index);
		// Status 1 parses the header and 2 the slots; other values leave the profile untouched.
		if( status == 1 )
		{
			info.parseHeader(header);
		}
		else
		if( status == 2 )
		{
			info.parseSlots(header);
		}
	}

	public void copyChannelDefinition(int value)
	{
		settingsBank.applyToChannels(value);
		if( active )
			LogHub.getInstance().sendMessage(new Message(2));
	}

	public void setPort(int value)
	{
		port = value;
	}

	public void setLabel(String name)
	{
		settingsBank.splitLabels(name);
	}

	public void setGlobalDefinition(int[] values)
	{
		settings.loadFromArray(values);
		// Must follow loadFromArray, because the profile is chosen by the newly loaded source
		// index.
		networkProfiles.selectProfile(settings.getSourceIndex());
		if( active )
			LogHub.getInstance().sendMessage(new Message(0));
	}

	public void setBypass(boolean flag)
	{
		if( flag )
		{
			setDeviceMode(DeviceMode.BypassMode);
			// setSource acts only while active and when the level differs from the selected index.
			if( !settings.isAtTarget() )
			{
				setSource(settings.getCurrentLevel());
			}
		}
		else
		{
			/** Bypass disabled */
			setDeviceMode(DeviceMode.Default);
		}
    	if( active )
    		LogHub.getInstance().sendMessage(new Message(2));
	}

	public void setMainsPhaseIncorrect(boolean value)
	{
	 	mainsPhaseIncorrect = value;
	 	if( active )
	 	{
	 	 	// clear error if phase correct again
	 		if( value == false ) {
	 			// Clears the error state before the update message is posted.
	 			clearState();
	 		}
	 		LogHub.getInstance().sendMessage(new Message(1));
	 	}
	}

	public synchronized void handleProtocolCommand(int status, String payload)
	{
	 	// Codes 70 and 71 leave this false; every other code sets it true before the message goes
	 	// out.
	 	boolean dispatch = false;
	 	int index;
	 	switch(status)
	 	{
	 		case 65:
				presets.parsePresets(payload);
				dispatch = true;
	 	 		break;
	 		case 70:
	 			presets.setCurrentName(payload);
	 			break;
	 		case 71:
	 			presets.setCurrentLabel(payload);
	 			break;
	 		case 69:
				presets.setFrequencyHex(payload);
				presets.matchCurrentPreset();
				dispatch = true;
	 			break;
	 		case 66:
				index = payload.charAt(0);
				// Example: a first character with code 9 gives index 2.
				index = index - 6 - 1; // convert ASCII Code to index and shift by one position
	 			presets.setSelectedIndex(index);
	 			presets.loadSelectedPreset();
				dispatch = true;
	 			break;
	 		case 67:
	 			index = payload.charAt(0);
				index = index - 6 - 1; // convert ASCII Code to index and shift by one position
				// Drops the first character, which is the index, and the last; a 10-character
				// payload yields the 8 characters from position 1 to 8.
				String station = new String(payload).substring(1, payload.length() - 1);
				presets.replacePreset(index, station);
				dispatch = true;
	 			break;
	 		default:
	 			dispatch = true;
	 			break;
	 	}
	 	if( active )
	 		LogHub.getInstance().sendMessage(new Message(4, dispatch));
	}

	private boolean loadDeviceClass(String device)
	{
		String name  = "de.torratix.rcp.core.remote.devices.Torratix" + device;
		// The first result is stored before the null check, so a failed attempt leaves
		// remoteDevice null.
		remoteDevice = (TorratixDevice)AmplifierRenderer.instantiate(name);
		Object instance = AmplifierRenderer.instantiate(name);
		if( instance == null )
			return false;
		remoteDevice = (TorratixDevice)instance;
		return true;
	}

	public void selectDeviceClass(String family)
	{
		deviceInfo.parse(family);
		String value = deviceInfo.getCleanModel();
		// Tries the full clean model first, then its first three characters, so "ABC12" tries
		// class names ending in ABC12 and then ABC.
		boolean available = loadDeviceClass(value);
		if( !available )
		{
			value = value.substring(0, 3); // first three characters only 
			available = loadDeviceClass(value);
		}
		// On success the device sends through this renderer; on failure only a severe log entry is
		// written.
		if( available )
			remoteDevice.setTransport(this);
		else
			log.log(Level.SEVERE, "NO VALID ACMESOUND CLASSNAME " + value );
	}

	public boolean runSync()
	{
		if( (DebugLog.MODE_NONE & DebugLog.MODE_ERROR) != 0 )
		    log.log(Level.INFO, "Starting Sync with Acmesound DNx\n");

		String host = MiscUtil.getHost(this.device.getPresentationURL());
		transport.connect(host, port);

		int index = 0;
		boolean valid = true;
		// Stops at the first failed stage, so stage 1 runs only after stage 0 succeeds.
		while( valid && index < 2 )
		{
			valid &= runSyncStage(index);
			index++;
		}

		// In the enum order only Default, BypassMode and Sync come before FirmwareUpdate, so
		// update and error modes skip the startup sequence.
		if( valid && deviceInfo.getOperationMode().ordinal() < DeviceMode.FirmwareUpdate.ordinal() )
		{
			if( (DebugLog.MODE_NONE & DebugLog.MODE_ERROR) != 0 )
		        log.log(Level.INFO, "DeviceInfo: " + deviceInfo.toString() + "\n");
			valid = remoteDevice.runStartupSequence();
		}
		// The same mode test is repeated after the startup sequence, so a device in an update mode
		// at that point skips the session, manager and source steps.
		if( valid && deviceInfo.getOperationMode().ordinal() < DeviceMode.FirmwareUpdate.ordinal() )
		{
			deviceInfo.setSerial(host);
			// The language goes out with command 54 only when the session is first created.
			if( this.session == null )
			{
				this.session = new BralaVioService(deviceInfo.getMac());
				applyCommandWithText(54, -1, this.session.getLanguage());
				remoteDevice.sleepMillis(100);
			}
			if (deviceInfo.isAlternate())
			{
				// Only for devices whose info reports alternate: the manager is created once, and
				// later syncs call ensureLoaded on it.
				if (this.torleniaManager == null)
					this.torleniaManager = new TorleniaManager(this);
				else
					this.torleniaManager.ensureLoaded();
			}
			// Command 68 is sent only when the current setting equals the device's default source.
			if( remoteDevice.getSetting() == getRemoteDevice().getDefaultSource() )
			{
				applyCode(68);
				remoteDevice.sleepMillis(100);
			}
		}
		if( valid )
		{
			// sync complete 
			applyCode(81);
			if( (DebugLog.MODE_NONE & DebugLog.MODE_ERROR) != 0 )
				log.log(Level.INFO, "Sync complete without errors\n");
			remoteDevice.sleepMillis(100);
			applyCode(38);
		}
		else
		{
			if( (DebugLog.MODE_NONE & DebugLog.MODE_ERROR) != 0 )
				log.log(Level.INFO, "Sync ERROR\n");
			// The mode is stored even though getDeviceMode hides it and reports Sync while not
			// active.
			setDeviceMode(DeviceMode.SyncError);
		}
		return valid;
	}

	public boolean applyCode(int code)
	{
		// applyCode and applyCommand both end in applyCommandWithArgs, with argument -1 and an
		// empty data array respectively.
		return applyCommand(code, -1);
	}

	public boolean applyCommand(int command, int arg)
	{
		return applyCommandWithArgs(command, arg, new int[]{});
	}

	/**
	 * On a failed send, Message(32) goes out only while active in Default mode.
	 */
	public boolean applyCommandWithArgs(int command, int arg, int[] data)
	{
		boolean status = true;
		status = transport.sendCommand(command, arg, data);
		if( !status )
			notifyIfDefaultMode();
		return status;
	}

	public boolean applyCommandWithText(int command, int arg, String text)
	{
		boolean status = true;
		status = transport.sendCommand(command, arg, text);
		// Same failure rule as applyCommandWithArgs.
		if( !status )
			notifyIfDefaultMode();
		return status;
	}

	public BralaVioService getSession()
	{
		return this.session;
	}

	/**
	 * Threaded callers get the session, which is null before the first successful sync. Others get
	 * the Torlenia manager's lookup, which is null when no manager exists.
	 */
	public MediaServer getSessionFor(boolean threaded, String sid)
	{
		MediaServer service = null;
		if( threaded )
		{
			service = this.session;
		}
		else
		{
			if( torleniaManager != null )
			{
				service = torleniaManager.findServiceById(sid);
			}
		}
		return service;
	}

	public TorleniaManager getTorleniaManager()
	{
		return torleniaManager;
	}

	public TorratixDevice getRemoteDevice()
	{
		return this.remoteDevice;
	}

	public DeviceInfo getDeviceInfo()
	{
		return this.deviceInfo;
	}

	public FmPresetManager getPresets()
	{
		return this.presets;
	}

	public VolumeSettings getSettings()
	{
		return this.settings;
	}

	public SettingsBank getSettingsBank()
	{
		return this.settingsBank;
	}

	public DeviceMode getDeviceMode()
	{
		// While not active the stored mode is hidden and Sync is reported.
		if( active )
		{
			return deviceInfo.getOperationMode();
		}
		else
		{
			return DeviceMode.Sync;
		}
	}

	public void setDeviceMode(DeviceMode mode)
	{
		deviceInfo.setOperationMode(mode);
	}

	public boolean isGrouped()
	{
		ChannelSettings info;
		// True only while active, when a channel is selected and its level is 4; a level of 3, for
		// example, is false.
		if( active ) {
			info = settingsBank.getSelectedChannel();
			if( info != null ) {
				if( info.getLevel() == 4 ) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isMainsPhaseIncorrect()
	{
		return this.mainsPhaseIncorrect;
	}

	public synchronized int getStatus()
	{
		return this.status;
	}

	public synchronized void setStatus( int status )
	{
		this.status = status;
	}

	@Override
	public boolean subscribe(MediaControlPoint ctrl)
	{
		boolean sub;
		// Without an AVTransport service this is false. The tracker gets the current media only after a
		// successful subscribe.
		Service service = avTransport.getService();
		if( service != null ) {
			sub = ctrl.subscribe(service);
			if( sub ) {
				this.positionTracker.setMediaInfo(this.currentMedia);
			}
		}
		else
		{
			sub = false;
		}
		return sub;
	}

	@Override
	public void savePlaylistFile(File file, boolean saveQueue)
	{
		// The base save runs first. Only when active and saving the queue does this send 89, wait
		// 500 ms and close the socket, as stop does without the second wait.
		super.savePlaylistFile(file, saveQueue);
		if( active )
		{
    		if( saveQueue )
    		{
    			applyCode(89);
    			try {
					Thread.sleep(500);
				} 
    			catch (InterruptedException e) 
    			{
    				// nothing to do
				}
    			resetTransport();
    		}
		}
	}

	@Override
	public void loadPlaylistFile(File file)
	{
		loadPlaylistFile(file, true);
	}

	public int getSocketError() {
		// -1 while no socket exists; otherwise the socket's last error.
		int error = -1;
		if( transport.getSocket() != null )
		{
			error = transport.getSocket().getLastError();
		}
		return error;
	}

	@Override
	public void setDevice(Device dev)
	{
		device = dev;
		// The AVTransport binding and the cached UDN both come from this device, so dev must not
		// be null.
		avTransport.bindDevice(dev);
		udn = device.getUDN();
	}

	@Override
	public synchronized void reloadCurrent(boolean stopRequest)
	{
	    if( this.currentMedia != null )
	    {
	    	// Sets the tracker, the dispatched state and userInitiated before the URI is sent. A
	    	// new network module gets DIDL without resources.
	    	if (stopRequest)
	    		prepareTransition();
	    	this.positionTracker.setMediaInfo(this.currentMedia);
	        DeviceRegistry.getInstance().dispatchStateChanged(playState, currentMedia, udn);
	        this.userInitiated = true;
	        notifyTransitioning();
			String uri = this.currentMedia.getUrl();
			String data = deviceInfo.isNewNetmodule() ? this.currentMedia.getDidlXml() : this.currentMedia.getDidlXmlWithResources();
			// A source-backed track whose service is not ready stops here through markStopped,
			// which also posts a login error event.
			if( this.currentMedia != null && this.currentMedia.hasSource() )
			{
				if( !this.torleniaManager.isServiceReady(this.currentMedia))
				{
					markStopped();
					return;
				}
			}
	        if (!avTransport.setUriAndPlay(uri, data))
	        {
	        	handleError();
	        	return;
	        }
	        // When the current track's source is not ready, the first entry of the secondary
	        // playlist is removed, if it has any.
	        if (this.currentMedia != null && !this.currentMedia.isSourceReady())
	        	if (this.secondaryPlaylist.getItemCount() > 0)
	        		this.secondaryPlaylist.removeTrack(0);
	        MediaTrack next = selectPlaylist().nextTrack(false);
            // Repeat-track mode with an empty secondary playlist queues nothing.
            if (this.playlist.getRepeatMode() != RepeatMode.REPEAT_TRACK || this.secondaryPlaylist.getItemCount() > 0)
            {
            	queueNext(next);
            }
	    }
	    else
	    {
	    	// No current media: play flags are cleared and UPNP_STOPPED is dispatched with no
	    	// track.
	    	this.playStarted = false;
        	this.userInitiated = false;
        	this.playState = PlayerState.UPNP_STOPPED;
        	DeviceRegistry.getInstance().dispatchStateChanged(PlayerState.UPNP_STOPPED, null, udn);
	    }
	}

	public void markStopped()
	{
		this.playStarted = false;
    	this.userInitiated = false;
        this.playState = PlayerState.STOPPED;
        this.positionTracker.onStateChanged(this.currentMedia, PlayerState.STOPPED);
        DeviceRegistry.getInstance().dispatchStateChanged(PlayerState.STOPPED, currentMedia, udn);
        DeviceRegistry.getInstance().notifyEvent(this.currentMedia, "TORLENIA_LOGIN_ERROR");
    }

    public AmplifierRenderer(Device device)
    {
    	super(device);
		// Reassigns the shared static logger each time an instance is constructed.
		log = Logger.getLogger(super.getClass().getName());
		this.deviceInfo = new DeviceInfo();
		this.presets = new FmPresetManager();
		this.settings = new VolumeSettings();
		this.settingsBank = new SettingsBank();
		this.networkProfiles = new NetworkProfileList();
		this.transport = new TunnelDataHandler(this);
        this.port = 54321;
        this.elapsedTime = 0;
    }
}
