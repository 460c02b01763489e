/*
 * Dialog button that calls runInBackground(true) on the activity, the counterpart of
 * CancelClickListener.
 */
package de.torratix.rcp.android.activity;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final RcpActivity activity;

    ConfirmClickListener(RcpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.runInBackground(true);
    }
}
