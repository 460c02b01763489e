/*
 * Runnable that hands one numeric command to an AmplifierRenderer. When applyCode reports failure,
 * it disables volume sending for the channel and posts a log message.
 */
package app.player.upnp;

import app.client.LogHub;
import app.client.Message;
import app.util.VolumeSender;

/**
 * Sends one device command on its own thread so the caller does not block on the transport. If the
 * send fails, the given channel is passed to VolumeSender.setEnabled(false, ...) and Message(32)
 * is posted.
 */
class VolumeDownCommandTask implements Runnable {

	final AmplifierRenderer device;
	final int command;
	final String channel;

	VolumeDownCommandTask(AmplifierRenderer device, int command, String channel)
	{
		this.device  = device;
		this.command = command;
		this.channel = channel;
	}

	@Override
    public void run()
    {
		// Only a false result is handled; on success the task does nothing further.
		if (!device.applyCode(command))
		{
			VolumeSender.setEnabled(false, channel);
			LogHub.getInstance().sendMessage(new Message(32));
		}
    }
}
