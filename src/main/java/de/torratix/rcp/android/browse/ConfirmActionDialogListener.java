/*
 * Keeps the view, response and form that were captured when the confirmation dialog was built, and
 * passes all three to TorleniaFragment.submitForm on a click. The which argument is not read, so
 * any button this listener is attached to submits the form.
 */
package de.torratix.rcp.android.browse;

import android.content.DialogInterface;
import android.view.View;

import app.torlenia.login.model.TorleniaForm;
import app.torlenia.login.model.TorleniaResponse;

class ConfirmActionDialogListener implements DialogInterface.OnClickListener {
    final TorleniaFragment owner;
    final View view;
    final TorleniaResponse item;
    final TorleniaForm details;
    
    ConfirmActionDialogListener(TorleniaFragment f, View v, TorleniaResponse r, TorleniaForm d) {
        owner = f;
        view = v;
        item = r;
        details = d;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.submitForm(view, item, details);
    }
}
