/*
 * Dialog click listener that does nothing on a click; the fragment argument is accepted but not
 * stored.
 */
package de.torratix.rcp.android.browse;

import android.content.DialogInterface;

class DismissDialogListener2 implements DialogInterface.OnClickListener {
    
    DismissDialogListener2(TorleniaFragment fragment) {
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
