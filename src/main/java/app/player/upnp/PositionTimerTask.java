/*
 * Periodic tick that reports a PositionTracker's playback time while its renderer is active. While
 * playing, each run adds one to elapsedSeconds up to the total and dispatches the formatted time.
 * It resets the tracker every refreshSeconds ticks and polls transport info every fifth tick.
 */
package app.player.upnp;

import app.media.model.MediaTrack;
import app.upnp.control.DeviceRegistry;

import java.util.TimerTask;

class PositionTimerTask extends TimerTask {

	final PositionTracker owner;

	PositionTimerTask(PositionTracker owner)
	{
		this.owner = owner;
	}

	@Override
	public void run() 
	{
		// Ticks are ignored entirely while the renderer is not active.
		if( owner.renderer.active )
		{
			DeviceRegistry registry = DeviceRegistry.getInstance();
			if( owner.state == PlayerState.PLAYING || owner.state == PlayerState.UPNP_PLAYING )
			{
				// The comparison uses the value before the increment. With a total of 180, an
				// elapsed count of 179 passes and becomes 180; the next run fails the test and
				// goes to the end branch.
				if( owner.elapsedSeconds++ < owner.totalSeconds ) 
				{
					registry.dispatchTimeChanged(owner.formatTime(), owner.duration, owner.renderer.udn);
					// The refresh is tested first, so a count that is a multiple of both
					// refreshSeconds and 5 only resets. With refreshSeconds of 30, counts 5 to 25
					// poll and 30 resets.
					if( owner.elapsedSeconds % owner.renderer.refreshSeconds == 0 ) 
					{
						owner.reset();
					} 
					else 
					if( owner.elapsedSeconds % 5 == 0 )
					{
						if( !owner.renderer.avTransport.getTransportInfo() )
							owner.renderer.scheduleFallback();
					}
				} 
				else 
				{
					MediaTrack media = owner.renderer.currentMedia;
					if( media != null && media.isImage() )
					{
						owner.renderer.playNextTrack();
						return;
					}
					if( UpnpRenderer.gaplessMode == GaplessMode.FORCE_NEXT )
					{
						// The state stays playing until checkEnd reports true, so later ticks keep
						// re-entering this end branch.
						if( owner.renderer.checkEnd() )
							owner.state = PlayerState.STOPPED;
					}
					else
					{
						owner.state = PlayerState.STOPPED;
					}
					registry.dispatchTimeChanged(owner.position, owner.duration, owner.renderer.udn);
				}
			} 
			else if( owner.state == PlayerState.PAUSED )
			{
				registry.dispatchTimeChanged(owner.formatTime(), owner.duration, owner.renderer.udn);
			} 
			else if( owner.state == PlayerState.FASTFORWARD || owner.state == PlayerState.REWIND )
			{
				// Resets first, then dispatches only when the new formatted time does not contain
				// the stored position.
				owner.reset();
				String time = owner.formatTime();
				if( !time.contains(owner.position) )
					registry.dispatchTimeChanged(time, owner.duration, owner.renderer.udn);
			} 
			else if( owner.state != PlayerState.SEEKING ) 
			{
				registry.dispatchTimeChanged(owner.position, owner.duration, owner.renderer.udn);
			}
		}
	}
}
