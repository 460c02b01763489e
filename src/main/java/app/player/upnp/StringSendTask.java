package app.player.upnp;

/**
 * Sends one string through the owner's rendering control off the caller's thread.
 */
class StringSendTask implements Runnable {

	final UpnpRenderer owner;
	final String key;
	final String value;

	StringSendTask(UpnpRenderer owner, String key, String value)
	{
		this.owner = owner;
		this.key = key;
		this.value = value;
	}

	@Override
	public void run() 
	{
		owner.renderingControl.setVolume(key, value);
	}
}
