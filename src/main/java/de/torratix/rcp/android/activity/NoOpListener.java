/*
 * Dialog button with an empty handler; its only effect is the dialog's own dismissal.
 */
package de.torratix.rcp.android.activity;

import android.content.DialogInterface;

class NoOpListener implements DialogInterface.OnClickListener {

    NoOpListener(RcpActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing
    }
}
