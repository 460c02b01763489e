/*
 * Opens the form's registration address with an ACTION_VIEW intent started from the owning
 * fragment, then dismisses the dialog that was passed in. The dismiss runs after startActivity
 * returns.
 */
package de.torratix.rcp.android.browse;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.torlenia.login.model.TorleniaForm;

class OpenLinkClickListener implements View.OnClickListener {
    final TorleniaFragment owner;
    final TorleniaForm details;
    final Dialog dialog;
    
    OpenLinkClickListener(TorleniaFragment fragment, TorleniaForm form, Dialog d) {
        owner = fragment;
        details = form;
        dialog = d;
    }
    
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(details.getRegisterUrl()));
        owner.startActivity(intent);
        dialog.dismiss();
    }
}
