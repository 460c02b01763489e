/*
 * Looks up the RenderingControl:1 service of a cybergarage UPnP Device and posts its GetVolume,
 * SetVolume and SetMute actions, always filling InstanceID with the fixed instance id. bindDevice
 * must succeed first, either called directly or through the Device constructor. Every other method
 * dereferences renderingService, which stays null until a bind finds the service. Results come
 * back as the boolean of postControlAction or as the CurrentVolume string.
 */
package app.upnp.control;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.AllowedValueRange;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;

/**
 * Wraps the RenderingControl:1 service, always for instance "0". Every method except bindDevice
 * requires a successful bind.
 */
public class RenderingControlClient
{
	private static Logger log;
	private Service renderingService;
	private String instanceId;

	/**
	 * Every construction reassigns the shared static logger.
	 */
	public RenderingControlClient()
	{
		log = Logger.getLogger(this.getClass().getName());
		this.instanceId = "0";
	}

	public boolean bindDevice(Device dev)
	{
    	// A device without the service sets renderingService to null and returns false. A later
    	// bind replaces whatever service was bound before.
    	renderingService = dev.getService("urn:schemas-upnp-org:service:RenderingControl:1");

    	return  (renderingService != null);
	}

	
	public String getSid()
	{
	    return renderingService.getSID();
	}	
	
	public String getMasterVolume()
	{
		// "Master" is the channel name for the renderer's overall volume.
		return getVolume("Master");
	}


	/**
	 * Range of the Volume state variable. Null when the service declares no such variable.
	 */
	public AllowedValueRange getVolumeRange() {
		// Looks the variable up twice, once to test it for null and once to read its range.
		return renderingService.getStateVariable("Volume") != null ? renderingService.getStateVariable("Volume").getAllowedValueRange() : null;
	}
	
	/**
	 * Mutes or unmutes the Master channel. The value is a UPnP boolean string such as "1" or "0".
	 */
	public boolean setMute(String mute)
	{
		Action action = renderingService.getAction("SetMute");
		if (action == null)
		{
			log.log(Level.INFO, "SETMUTE action not found");
			return false;
		}
		action.setArgumentValue("InstanceID", instanceId);
		action.setArgumentValue("Channel", "Master");
		action.setArgumentValue("DesiredMute", mute);

		// The result is postControlAction's success flag; the mute state is not read back.
		return action.postControlAction();
	}

	public Service getService()
	{
		return renderingService;
	}
	
	public RenderingControlClient(Device dev)
	{
		this();
		// The bind result is discarded, and getService() returns null when the device lacked the
		// service.
		bindDevice(dev);
	}

	/**
	 * Returns the string "-1" when the action is absent or posting fails. Otherwise returns
	 * CurrentVolume as the renderer reports it.
	 */
	public String getVolume(String channel)
	{
		Action action = renderingService.getAction("GetVolume");
		if (action == null)
		{
			log.log(Level.INFO, "GETVOLUME action not found");
			return "-1";
		}
		action.setArgumentValue("InstanceID", instanceId);
		action.setArgumentValue("Channel", channel);
		if (!action.postControlAction())
		{
			return "-1";
		}
		// The value is returned as the renderer's string, unparsed, so callers must tell a real
		// reading from the "-1" failure value.
		return action.getOutputArgumentList().getArgument("CurrentVolume").getValue();
	}

	/**
	 * desiredVolume is sent unchanged; it is not checked against getVolumeRange.
	 */
	public boolean setVolume(String desiredVolume, String channel)
	{

		Action setAction = renderingService.getAction("SetVolume");
		if (setAction == null)
		{
			log.log(Level.INFO, "SETVOLUME action not found");
			return false;
		}

		setAction.setArgumentValue("InstanceID", instanceId);
		setAction.setArgumentValue("Channel", channel);
		setAction.setArgumentValue("DesiredVolume", desiredVolume);

		return setAction.postControlAction();
	}

}
