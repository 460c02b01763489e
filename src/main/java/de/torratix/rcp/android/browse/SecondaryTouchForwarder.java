/*
 * Touch listener that passes every event to the fragment's album gesture detector and returns its
 * result, so the view's own touch handling runs only for events the detector leaves unconsumed.
 */
package de.torratix.rcp.android.browse;

import android.view.MotionEvent;
import android.view.View;

class SecondaryTouchForwarder implements View.OnTouchListener {

    final LibraryFragment owner;

    SecondaryTouchForwarder(LibraryFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return owner.albumGestureDetector.onTouchEvent(event);
    }

}
