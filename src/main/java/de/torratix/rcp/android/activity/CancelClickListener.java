/*
 * Dialog button that calls runInBackground(false) on the activity, the counterpart of
 * ConfirmClickListener.
 */
package de.torratix.rcp.android.activity;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final RcpActivity activity;

    CancelClickListener(RcpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.runInBackground(false);
    }
}
