/*
 * Timer task that retries the subscription of one lost renderer, escalating recovery on each run
 * through ResubscribeTimer's shared retryCount.
 */
package app.upnp.control;

import java.util.TimerTask;
import java.util.logging.Level;

import app.player.upnp.UpnpRenderer;

class ResubscribeTask extends TimerTask {
	final UpnpRenderer device;
	final ResubscribeTimer timer;
	
	ResubscribeTask(ResubscribeTimer timer, UpnpRenderer renderer) {
		this.timer = timer;
		device = renderer;
	}
	
	@Override
	public void run() {
		if (device == null) {
			cancel();
			timer.reset();
		}

		// Trace with runs 5 s apart: counts 0 to 3 each try a subscribe, so the run at count 4
		// gives up. It reports an error on the renderer, removes it from the registry and logs the
		// control point's device list.
		if (timer.retryCount > 3) {
			cancel();
			if (device != null) {
				device.handleError();
				DeviceRegistry.getInstance().onDeviceRemoved(device.getDevice());
				MediaControlPoint controlPoint =  UpnpController.getInstance().getUpnpClient();
				String info = controlPoint.describeDevices();
				ResubscribeTimer.log.log(Level.SEVERE, "ResubscriptionTimer failed 4 times, displaying Device not reachalbe\n");
				ResubscribeTimer.log.log(Level.SEVERE, "SubscriptionInfo: " + info + " \n");
			}
			timer.reset();
		} else {
			// escalate recovery steps with each attempt
			MediaControlPoint controlPoint = UpnpController.getInstance().getUpnpClient();
			// Count 1 restarts the control point, 2 updates its device lists and 3 checks internet
			// reachability; count 0 only resubscribes.
			if (timer.retryCount == 1) {
				controlPoint.start();
				ResubscribeTimer.log.log(Level.SEVERE, "ResubscriptionTimer (attempt: " + timer.retryCount + ") -> Restarting UpnpControlPoint");
			}
			if (timer.retryCount == 2) {	
				controlPoint.updateDeviceLists();	
			}
			if (timer.retryCount == 3) {

				timer.checkInternetConnection();	
			}
			if (device != null) {
				String name = device.getDisplayName();
				if (device.subscribe(controlPoint)) {
					ResubscribeTimer.log.log(Level.SEVERE, "ResubscriptionTimer -> Connection to " + name + " recovered\n");
					// Success stops this task and resets the counter for the next loss.
					cancel();
					timer.reset();
				} else {
					ResubscribeTimer.log.log(Level.SEVERE, "ResubscriptionTimer (attempt: "  + timer.retryCount  + ") -> Failed to recover connection to " + name + "\n");
				}
			}
		}

		timer.retryCount++;
	}
	
}
