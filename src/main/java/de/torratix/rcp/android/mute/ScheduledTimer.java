/*
 * Owns the Timer that runs PollTask. startPolling adds a task firing every 125 ms from now, and
 * reset cancels all tasks and swaps in a fresh Timer.
 */
package de.torratix.rcp.android.mute;

import java.util.Timer;

public class ScheduledTimer
{
  public static int modePrimary = 0;

  public static int modeSecondary = 1;

  private Timer timer;

  public ScheduledTimer()
  {
    super();

    timer = new Timer();
  }

  public synchronized void reset()
  {
    timer.cancel();
    timer = new Timer();
  }

  public synchronized void startPolling( int mode )
  {
    timer.schedule( new PollTask( this, mode ), 0, 125 );
  }
}
