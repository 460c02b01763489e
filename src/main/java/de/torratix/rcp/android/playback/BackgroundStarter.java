/*
 * Starts a StopRunnable, given this starter, on a new background thread.
 */
package de.torratix.rcp.android.playback;

public class BackgroundStarter {
  
  public BackgroundStarter() {
  }
  
  public void start () {
    Thread backgroundThread = new Thread(new StopRunnable(this));
    backgroundThread.start();
  }
}
