/*
 * Empty dialog click handler: the constructor discards its fragment argument and onClick performs
 * no work.
 */
package de.torratix.rcp.android.browse;

import android.content.DialogInterface;

class EmptyDialogListener implements DialogInterface.OnClickListener {
    
    EmptyDialogListener(TorleniaFragment fragment) {
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
