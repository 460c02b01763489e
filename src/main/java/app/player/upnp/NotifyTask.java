/*
 * Runnable that sets one channel's volume on the owner's rendering control, then dispatches the
 * owner's stored volume field along with this volume text and the owner's UDN.
 */
package app.player.upnp;

import app.upnp.control.DeviceRegistry;

class NotifyTask implements Runnable {

	final UpnpRenderer owner;
	final String volume;
	final String channel;

	NotifyTask(UpnpRenderer owner, String volume, String channel)
	{
		this.owner = owner;
		this.volume = volume;
		this.channel = channel;
	}

	@Override
	public void run() 
	{
		owner.renderingControl.setVolume(this.volume, channel);
		DeviceRegistry.getInstance().dispatchVolume(owner.volume, this.volume, owner.udn);
	}
}
