/*
 * Gesture callbacks for the playlist. A double tap toggles mute unless the preference turns it
 * off, and a confirmed single tap plays the touched row. A long press starts the removal action
 * mode and also plays the touched row.
 */
package de.torratix.rcp.android.browse;

import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

class PlaylistGestureListener extends GestureDetector.SimpleOnGestureListener {

    final PlaylistFragment owner;

    PlaylistGestureListener(PlaylistFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // The mute_on_double_tab preference defaults to true. When it is false the double tap is
        // not consumed.
        if (!PreferenceManager.getDefaultSharedPreferences(owner.getActivity()).getBoolean("mute_on_double_tab", true)) {
            return false;
        }
        owner.getVolumeController().toggleMute();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Only one action mode at a time is allowed, and only while the fragment is attached to an
        // activity.
        if (owner.actionMode == null && owner.getActivity() != null) {

            int x = (int) e.getX();
            int y = (int) e.getY();
            // The touch coordinates are truncated to ints and mapped to the list row under them.
            int position = owner.playlistView.pointToPosition(x, y);

            owner.actionMode = ((AppCompatActivity) owner.getActivity()).startSupportActionMode(owner.actionModeCallback);
            owner.playTrack(position);
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        int x = (int) e.getX();
        int y = (int) e.getY();
        int position = owner.playlistView.pointToPosition(x, y);
        owner.playTrack(position);
        return true;
    }

}
