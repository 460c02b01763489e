package app.player.upnp;

import app.client.LogHub;
import app.client.Message2;
import app.util.VolumeSender;

/**
 * Sends one device command on its own thread so the caller does not block on the transport. If the
 * send fails, the given message is passed to VolumeSender.setEnabled(false, ...) and Message2(32)
 * is posted.
 */
class ModeChangeTask implements Runnable {

	final AmplifierRenderer device;
	final int mode;
	final String message;

	ModeChangeTask(AmplifierRenderer device, int mode, String message)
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
