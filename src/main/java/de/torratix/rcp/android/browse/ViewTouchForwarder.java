/*
 * Touch listener that hands every event to the fragment's main gesture detector and returns the
 * detector's result as the consumed flag.
 */
package de.torratix.rcp.android.browse;

import android.view.MotionEvent;
import android.view.View;

class ViewTouchForwarder implements View.OnTouchListener {

    final LibraryFragment owner;

    ViewTouchForwarder(LibraryFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return owner.mainGestureDetector.onTouchEvent(event);
    }

}
