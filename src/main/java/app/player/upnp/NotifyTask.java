package app.player.upnp;

import app.upnp.control.DeviceRegistry;

/**
 * Sends the string, then reports the owner's volume as read when the task runs.
 */
class NotifyTask implements Runnable {

	final UpnpRenderer owner;
	final String key;
	final String value;

	NotifyTask(UpnpRenderer owner, String key, String value)
	{
		this.owner = owner;
		this.key = key;
		this.value = value;
	}

	@Override
	public void run() 
	{
		owner.renderingControl.setVolume(this.key, value);
		DeviceRegistry.getInstance().dispatchVolume(owner.volume, this.key, owner.udn);
	}
}
