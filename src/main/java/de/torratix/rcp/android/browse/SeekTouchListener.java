/*
 * Touch listener for the FM seek buttons that keeps the shared tuner polling while a button is
 * held down.
 */
package de.torratix.rcp.android.browse;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class SeekTouchListener implements View.OnTouchListener {

    private int mode;

    SeekTouchListener(FmFragment fmFragment, int mode) {
        this.mode = mode;
    }

    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        // Masking the action drops the pointer-index bits. DOWN starts polling and marks the
        // button selected, and UP or CANCEL resets the tuner and clears the mark.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                FmFragment.tuner.startPolling(mode);
                v.setSelected(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                FmFragment.tuner.reset();
                v.setSelected(false);
                break;
            default:
                // Any other action, such as a move, returns whatever performClick returns.
                return v.performClick();
        }
        return true;
    }

}
