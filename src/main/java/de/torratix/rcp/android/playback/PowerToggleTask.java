/*
 * Switches the selected amplifier between waking and sleeping in the background, then on the UI
 * thread notifies the bridge that the renderer changed and turns loading off.
 */
package de.torratix.rcp.android.playback;

import android.os.AsyncTask;

import de.torratix.rcp.android.widget.RcpServiceBridge;

import app.upnp.control.DeviceRegistry;
import app.player.upnp.AmplifierRenderer;

class PowerToggleTask extends AsyncTask<Void, Void, String> {

	PowerToggleTask(final PowerToggleCommand owner) {
	}

	@Override
	protected String doInBackground(final Void... params) {
		final AmplifierRenderer device = DeviceRegistry.getInstance().getSelectedDevice();
		if (device != null) {
			// wakeUp is 1 when isMainsPhaseIncorrect is false, so command 33 is sent with 7;
			// otherwise it is sent with 6.
			final int wakeUp = !device.isMainsPhaseIncorrect() ? 1 : 0;
			RcpServiceBridge.getInstance().showMessage(true, wakeUp != 0 ? "Waking Up..." : "Going to sleep...");
			if (!device.applyCommand(33, wakeUp + 6)) {
				RcpServiceBridge.getInstance().onNetworkError();
				return null;
			}
			// give the device time to finish switching before the state is refreshed
			final long delay = device.getRemoteDevice().timeoutFor(wakeUp != 0);
			try {
				Thread.sleep(delay);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(final String result) {
		RcpServiceBridge.getInstance().onRendererChanged();
		RcpServiceBridge.getInstance().setLoading(false);
	}

}
