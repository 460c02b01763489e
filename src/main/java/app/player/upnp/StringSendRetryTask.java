package app.player.upnp;

/**
 * Has the same body as StringSendTask: a single send with no retry.
 */
class StringSendRetryTask implements Runnable {

	final UpnpRenderer owner;
	final String key;
	final String value;

	StringSendRetryTask(UpnpRenderer owner, String key, String value)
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
