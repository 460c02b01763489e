/*
 * On any dialog button click, starts an ACTION_VIEW intent for a fixed address from the owning
 * fragment. The which argument is not read, and the field named activity holds that fragment.
 */
package de.torratix.rcp.android.browse;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class TorleniaLinkClickListener implements DialogInterface.OnClickListener {
    final TorleniaFragment activity;
    
    TorleniaLinkClickListener(TorleniaFragment fragment) {
        activity = fragment;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://dzr.fm/torlenia"));
        activity.startActivity(intent);
    }
}
