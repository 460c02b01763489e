/*
 * Timer task that calls refresh on its control point each time it fires.
 */
package app.upnp.control;

import java.util.TimerTask;

class ControlPointRestartTask extends TimerTask {
	final MediaControlPoint controlPoint;
	
	ControlPointRestartTask(MediaControlPoint point) {
		controlPoint = point;
	}
	
    @Override
    public void run() {
    	controlPoint.refresh();
    }
}
