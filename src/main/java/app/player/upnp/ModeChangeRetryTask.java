package app.player.upnp;

import app.client.LogHub;
import app.client.Message2;
import app.util.VolumeSender;

/**
 * Has exactly the same body as ModeChangeTask: one send and no retry. A failure disables the given
 * message and posts Message2(32).
 */
class ModeChangeRetryTask implements Runnable {

	final AmplifierRenderer device;
	final int mode;
	final String message;

	ModeChangeRetryTask(AmplifierRenderer device, int mode, String message)
	{
		this.device  = device;
		this.mode    = mode;
		this.message = message;
	}

	@Override
	public void run() 
	{
		if (!device.applyCode(mode))
		{
			VolumeSender.setEnabled(false, message);
			LogHub.getInstance().sendMessage(new Message2(32));
		}
	}
}
