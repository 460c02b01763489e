/*
 * Bridges telephony call-state callbacks to volume fading. Each change reads the shared
 * preferences. When mute-by-call is on, it parses the configured mute volume and passes it to the
 * VolumeFader built with this listener, choosing the fader method by call state. The first
 * callback after construction only clears initialState.
 */
package de.torratix.rcp.android.mute;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import de.torratix.rcp.android.RcpService;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CallStateListener extends PhoneStateListener
{
  private static Logger log;

  private RcpService service;

  private VolumeFader volumeFader;

  /**
   * Android reports the current call state as soon as a listener is registered, so that first
   * callback describes no real change and is skipped.
   */
  private boolean initialState = true;

  public CallStateListener( RcpService rcpService )
  {
    service = rcpService;

    volumeFader = new VolumeFader();

    log = Logger.getLogger( CallStateListener.class.getName() );
  }

  @Override
  public void onCallStateChanged( int state, String incomingNumber )
  {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( service.getApplicationContext() );

    boolean muteByCallEnabled = preferences.getBoolean( "mute_by_call", true );
    // When mute-by-call is off, or on the first callback, the else branch only clears
    // initialState, so calls fade again once the option is switched back on.
    if ( muteByCallEnabled && !initialState )
    {
      log.log( Level.INFO, "MuteByCall Event received" );

      String muteVolume = preferences.getString( "mute_by_call_volume", "0" );

      // The preference is stored as a string, so it is parsed here before being handed to the
      // fader.
      int muteVol = Integer.valueOf( muteVolume );

      try
      {
        // Exceptions from the fader are logged and dropped, so a failing fade does not propagate
        // out of the telephony callback.
        switch ( state )
        {
        case TelephonyManager.CALL_STATE_IDLE:
          volumeFader.onCallIdle( muteVol );
          log.log( Level.INFO, "MuteByCall Event: TelephonyManager.CALL_STATE_IDLE => muteVolume = " + muteVol );
          break;

        case TelephonyManager.CALL_STATE_OFFHOOK:
          volumeFader.onCallOffhook( muteVol );
          log.log( Level.INFO, "MuteByCall Event: TelephonyManager.CALL_STATE_OFFHOOK => muteVolume = " + muteVol );
          break;

        case TelephonyManager.CALL_STATE_RINGING:
          volumeFader.onCallRinging( muteVol );
          log.log( Level.INFO, "MuteByCall Event: TelephonyManager.CALL_STATE_RINGING => muteVolume = " + muteVol );
          break;

        default:
          Log.i( "Default", "Unknown phone state=" + state );
        }

      }
      catch ( Exception e )
      {
        Log.i( "Exception", "PhoneStateListener() e = " + e );
      }
    }
    else
    {
      initialState = false;
    }
  }
}
