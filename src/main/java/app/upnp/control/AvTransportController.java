/*
 * Sends control actions to the AVTransport:1 service of one UPnP device. bindDevice, or the Device
 * constructor, must run first to store the service. Each action method then fetches its named
 * action from that service, sets InstanceID from the shared instanceId plus the call's own
 * arguments, and posts it synchronously. The result is the boolean from postControlAction, or
 * false with a log line when the device lacks the action. setUriAndPlay chains setTransportUri, a
 * fixed wait and play.
 */
package app.upnp.control;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.ArgumentList;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;

public class AvTransportController
{
	private static Logger log = Logger.getLogger(AvTransportController.class.getName());
	private Service avTransportService;
	/**
	 * Stays "0", the default transport instance, and is sent as InstanceID with every action.
	 */
	private String instanceId;

	public AvTransportController()
	{
		instanceId = "0";
	}

	public boolean bindDevice(Device dev)
	{

		// Only version 1 of the service type is tried; if it is absent the field becomes null and
		// false is returned.
		avTransportService = dev.getService("urn:schemas-upnp-org:service:AVTransport:1");

		if (avTransportService == null)
		{
			log.log(Level.INFO ,"SERVICE_TYPE_AVTRANSPORT action not found");
			return false;
		}

		return true;
	}

	/**
	 * Returns the output arguments, or null when the action is missing or the post fails. Like
	 * most action methods, it assumes a bound service and uses the field without a null check.
	 */
	public ArgumentList getPositionInfo()
	{
		Action action = avTransportService.getAction("GetPositionInfo");
		if (action == null)
			return null;
		action.setArgumentValue("InstanceID", instanceId);
		if (!action.postControlAction())
		{
			log.log(Level.INFO, "GetPositionInfo action not found");
			return null;
		}
		return action.getOutputArgumentList();
	}

	public String getSessionId()
	{

		return (avTransportService != null) ? avTransportService.getSID() : "";
	}

	public boolean setNextTransportUri(String uri, String metadata)
	{
		return setNextUriWithDelay(uri, metadata, false);
	}

	public boolean pausePlayback() {
		return sendPause();
	}

	public boolean sendPause()
	{
		Action action = avTransportService.getAction("Pause");

		if (action == null)
			return false;

		action.setArgumentValue("InstanceID", instanceId);
		return action.postControlAction();
	}

	public boolean play()
	{
		Action action = avTransportService.getAction("Play");

		if (action == null)
		{
			log.log(Level.INFO, "PLAY action not found");
			return false;
		}

		action.setArgumentValue("InstanceID", instanceId);
		action.setArgumentValue("Speed", "1");

		return action.postControlAction();
	}

	public boolean stopPlayback() {
		return sendStop();
	}


	public boolean sendStop() {
		Action action = avTransportService.getAction("Stop");

		if (action == null) {
			log.log(Level.INFO, "STOP action not found");
			return false;
		}

		action.setArgumentValue("InstanceID", instanceId);

		return action.postControlAction();
	}

	public boolean setTransportUri(String uri, String metadata)
	{
		Action action = avTransportService.getAction("SetAVTransportURI");

		if (action == null)
		{
			log.log(Level.INFO ,"SetAVTransportURI action not found");
			return false;
		}        

		action.setArgumentValue("InstanceID", instanceId);
		action.setArgumentValue("CurrentURI", uri);
		action.setArgumentValue("CurrentURIMetaData", metadata);

		return action.postControlAction();
	}

	/**
	 * Reports only whether the post succeeded; the output arguments are not passed back.
	 */
	public boolean getTransportInfo()
	{
		Action action = avTransportService.getAction("GetTransportInfo");
		if (action == null) return false;

		action.setArgumentValue("InstanceID", instanceId);

		return action.postControlAction();
	}

	public AvTransportController(Device dev)
	{
		this();
		// The logger is static, so naming it after the runtime class affects every instance.
		log = Logger.getLogger(this.getClass().getName());

		// The bindDevice result is discarded; an unbound instance shows only as getService
		// returning null.
		bindDevice(dev);
	}

	public Service getService()
	{
		return avTransportService;
	}

	/**
	 * With delay set, it waits 500 ms first; an interrupt is ignored and the request still goes
	 * out. It is the only action method that returns false when no service is bound.
	 */
	public boolean setNextUriWithDelay(String uri, String metadata, boolean delay)
	{
		if (delay)
		{
			try
			{
				Thread.sleep(500); 
			}
			catch(InterruptedException ex)
			{
			}
		}

		if (avTransportService == null) return false;

		Action action = avTransportService.getAction("SetNextAVTransportURI");
		if (action == null)
		{
			log.log(Level.INFO ,"SetNextAVTransportURI action not found");
			return false;
		}

		action.setArgumentValue("InstanceID", instanceId);
		action.setArgumentValue("NextURI", uri);
		action.setArgumentValue("NextURIMetaData", metadata);

		return action.postControlAction();
	}


	public boolean seek(String unit, String target) 
	{
		Action action = avTransportService.getAction("Seek");
		
		if (action == null) {
			log.log(Level.INFO, "SetAVTransportURI action not found");
			return false;
		}			

		action.setArgumentValue("InstanceID", instanceId);
		action.setArgumentValue("Unit", unit);
		action.setArgumentValue("Target", target);
	

		return action.postControlAction();
	}

	public boolean setPlayMode(String playMode) 
	{
			Action action = avTransportService.getAction("SetPlayMode");
			
			if (action == null) {
				log.log(Level.INFO, "SetPlayMode action not found");
				return false;
			}
			
			action.setArgumentValue("InstanceID", instanceId);
			action.setArgumentValue("NewPlayMode", playMode);
			
			return action.postControlAction();
	}

	/**
	 * Returns false without playing if the URI is rejected or the 2.5 s wait is interrupted;
	 * otherwise it returns play's result.
	 */
	public boolean setUriAndPlay(String uri, String metadata)
	{
		if (!setTransportUri(uri, metadata))
		{
			return false;
		}

		try
		{
			Thread.sleep(2500);
		}
		catch (InterruptedException e)
		{
			return false;
		}
		return play();
	}

	public boolean seekByTime(String target)
	{
		// REL_TIME targets a position from the track start, given as a time string such as
		// 00:01:30.
		return seek("REL_TIME", target);
	}

}
