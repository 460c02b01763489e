/*
 * Holds an owner, a volume string and a channel fixed at construction. run ignores the boolean
 * returned by setVolume, so nothing records whether the renderer accepted the value.
 */
package app.player.upnp;

/**
 * Sends one volume value through the owner's rendering control off the caller's thread.
 */
class VolumeUpSendTask implements Runnable {

	final UpnpRenderer owner;
	final String volume;
	final String channel;

	VolumeUpSendTask(UpnpRenderer owner, String volume, String channel)
	{
		this.owner = owner;
		this.volume = volume;
		this.channel = channel;
	}

	@Override
	public void run() 
	{
		owner.renderingControl.setVolume(volume, channel);
	}
}
