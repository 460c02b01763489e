/*
 * Renderer that runs the base transport-state handling and then, for PAUSED_PLAYBACK only, also
 * dispatches an empty status for its UDN.
 */
package app.player.upnp;

import app.upnp.control.DeviceRegistry;
import org.cybergarage.upnp.Device;

public class PlaybackRenderer extends UpnpRenderer {

	public PlaybackRenderer(Device dev)
	{
		super(dev);
	}

	@Override
	public void onTransportStateChanged( String message )
	{
		super.onTransportStateChanged(message);
		// clears the URI when playback is paused
		if( message.equals("PAUSED_PLAYBACK") )
		{
		    DeviceRegistry.getInstance().dispatchStatusChanged("", udn);
		}
	}
}
