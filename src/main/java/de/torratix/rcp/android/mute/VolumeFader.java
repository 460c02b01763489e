/*
 * Fades the selected renderer's volume down when a call rings or is answered, and back up when it
 * ends, keeping the pre-call volume and play state between the two. Ringing sets skipFadeOut so
 * that answering the same call does not fade a second time, and idle clears it. Both fades run as
 * repeating tasks on one shared Timer, every 150 ms, starting at once.
 */
package de.torratix.rcp.android.mute;

import app.upnp.control.DeviceRegistry;
import app.player.upnp.UpnpRenderer;
import app.util.VolumeSender;

import de.torratix.rcp.android.playback.RendererToggleCommand;

import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VolumeFader
{
  private static Logger log;
  private boolean skipFadeOut = false;
  private boolean skipFadeIn = false;
  private boolean wasPlaying = false;

  private int masterVolume;
  private int muteVolume;

  Timer timer;
  boolean pending;

  public VolumeFader()
  {
    timer = new Timer();
    log = Logger.getLogger(VolumeFader.class.getName());
  }

  public void onCallOffhook( int muteVolume )
  {
    if ( skipFadeOut )
    {
      skipFadeOut = false;
    }
    else
    {
      UpnpRenderer renderer = DeviceRegistry.getInstance().getSelectedAnyDevice();
      if ( renderer != null )
      {
        wasPlaying = renderer.isPlaying();
        // The level read before fading is kept in masterVolume so onCallIdle can fade back to it;
        // until a ring or offhook has stored one, it is 0.
        masterVolume = renderer.readVolume();
        this.muteVolume = renderer.toDeviceVolume( muteVolume );

        // Playback is paused only when the configured mute volume is 0 and something was playing;
        // the check uses the preference value, not the device-converted one.
        startFadeOut( masterVolume, this.muteVolume, ( ( muteVolume == 0 ) && wasPlaying ) );
      }
    }
  }

  public void onCallRinging( int muteVolume )
  {
    skipFadeOut = true;
    UpnpRenderer renderer = DeviceRegistry.getInstance().getSelectedAnyDevice();
    if ( renderer != null )
    {
      wasPlaying = renderer.isPlaying();

      this.muteVolume = renderer.toDeviceVolume( muteVolume );
      masterVolume = renderer.readVolume();

      startFadeOut( masterVolume, this.muteVolume, ( ( muteVolume == 0 ) && wasPlaying ) );
    }
  }

  public void onCallIdle( int muteVolume )
  {
    // A call that rang and ended unanswered must not skip the next call's fade-out.
    skipFadeOut = false;
    if ( skipFadeIn )
    {
      skipFadeIn = false;
    }
    else
    {
      UpnpRenderer renderer = DeviceRegistry.getInstance().getSelectedAnyDevice();
      if ( renderer != null )
      {
        // Fades from the renderer's present level back to masterVolume, resuming playback under
        // the same condition that paused it.
        startFadeIn( renderer.getVolume(), masterVolume, ( ( muteVolume == 0 ) && wasPlaying ) );
      }
    }
  }

  public void startFadeIn( int volumeFrom, int volumeTo, boolean startPlay )
  {
    VolumeSender.setEnabled( true, "Master" );
    log.log( Level.INFO, "MuteByCall: startFadeIn => volume = " + volumeFrom + " muteVolume = " + muteVolume );
    if ( startPlay )
    {
      RendererToggleCommand playbackController = new RendererToggleCommand();
      playbackController.execute( true );
    }
    timer.schedule( new FadeInTask( this, volumeFrom, volumeTo ), 0, 150 );
  }

  public void startFadeOut( int volumeFrom, int volumeTo, boolean pausePlayback )
  {
    VolumeSender.setEnabled( true, "Master" );
    log.log( Level.INFO, "MuteByCall: startFadeOut => volume = " + volumeFrom + " muteVolume = " + volumeTo );

    // fade out
    timer.schedule( new FadeOutTask( this, volumeFrom, volumeTo, pausePlayback ), 0, 150 );
  }
}
