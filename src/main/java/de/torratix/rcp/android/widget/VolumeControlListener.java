/*
 * Callbacks from VolumeController to its host, used to show or hide the controls and to report
 * mute changes.
 */
package de.torratix.rcp.android.widget;

public interface VolumeControlListener {
   void setControlVisible(boolean visible);

   void onMuteChanged(boolean muted);
}
