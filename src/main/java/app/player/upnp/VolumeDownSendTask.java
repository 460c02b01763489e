/*
 * Runnable that passes a volume string and a channel straight to the owner's
 * renderingControl.setVolume. The boolean result is discarded, so a failed send goes unreported.
 */
package app.player.upnp;

/**
 * Has the same body as VolumeUpSendTask: a single send.
 */
class VolumeDownSendTask implements Runnable {

	final UpnpRenderer owner;
	final String volume;
	final String channel;

	VolumeDownSendTask(UpnpRenderer owner, String volume, String channel)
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
