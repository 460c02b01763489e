/*
 * Runnable whose three final fields are fixed at construction, so each command code needs a new
 * task instance.
 */
package app.player.upnp;

import app.client.LogHub;
import app.client.Message;
import app.util.VolumeSender;

/**
 * Has exactly the same body as VolumeDownCommandTask: one send and no retry. A failure passes the
 * given channel to VolumeSender.setEnabled(false, ...) and posts Message(32).
 */
class VolumeUpCommandTask implements Runnable {

	final AmplifierRenderer device;
	final int command;
	final String channel;

	VolumeUpCommandTask(AmplifierRenderer device, int command, String channel)
	{
		this.device  = device;
		this.command = command;
		this.channel = channel;
	}

	@Override
	public void run() 
	{
		if (!device.applyCode(command))
		{
			// Sending is disabled before the message is posted, so when sendMessage is called,
			// VolumeSender has already been turned off for this channel.
			VolumeSender.setEnabled(false, channel);
			LogHub.getInstance().sendMessage(new Message(32));
		}
	}
}
