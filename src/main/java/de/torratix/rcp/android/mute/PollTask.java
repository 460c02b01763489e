/*
 * Timer task that repeatedly sends one of two codes, picked by mode, to the selected amplifier. A
 * failed send cancels all polling through the owner and reports a network error; a missing device
 * just skips that tick.
 */
package de.torratix.rcp.android.mute;

import app.upnp.control.DeviceRegistry;
import app.player.upnp.AmplifierRenderer;

import de.torratix.rcp.android.widget.RcpServiceBridge;

import java.util.TimerTask;

class PollTask extends TimerTask
{
  final ScheduledTimer owner;

  final int mode;

  PollTask( ScheduledTimer owner, int mode )
  {
    super();
    this.owner = owner;
    this.mode = mode;
  }

  @Override
  public void run()
  {
    int code = ( mode == ScheduledTimer.modePrimary ? 72 : 73 );
    AmplifierRenderer device = DeviceRegistry.getInstance().getSelectedDevice();
    if ( ( device != null ) && ( !device.applyCode( code )) )
    {
      owner.reset();
      RcpServiceBridge.getInstance().onNetworkError();
    }
  }
}
