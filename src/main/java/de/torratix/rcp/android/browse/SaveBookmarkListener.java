/*
 * Dialog button handler that saves the controller's current browse history under the name typed
 * into the dialog's EditText. When the field is empty it shows a save_error toast instead.
 */
package de.torratix.rcp.android.browse;

import android.content.DialogInterface;
import android.widget.EditText;

import app.upnp.control.UpnpController;
import app.media.model.HistoryStack;
import app.media.model.NavigationHistory;
import de.torratix.rcp.android.R;
import de.torratix.rcp.android.widget.AlertDialogHelper;

class SaveBookmarkListener implements DialogInterface.OnClickListener {

    final EditText nameInput;
    final LibraryFragment fragment;

    /**
     * The fragment supplies the toast's context and string; the input field is read at click time.
     */
    SaveBookmarkListener(LibraryFragment fragment, EditText nameInput) {
        this.fragment = fragment;
        this.nameInput = nameInput;
    }

    /**
     * The which argument is not checked, so any button wired here tries to save.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only an empty string is rejected; the name is stored as typed, without trimming.
        String name = nameInput.getText().toString();

        if (name.length() != 0) {
            // The history is read when the button is pressed, not when the dialog opened.
            HistoryStack current = UpnpController.getInstance().getHistory();
            // save to navigation history

            NavigationHistory history = NavigationHistory.getInstance();
            // Stores the controller's current history under the given name.
            history.addEntry(current, name);

        } else {
            // Nothing is saved in this case.
            AlertDialogHelper.getInstance().showToast(fragment.getActivity(), fragment.getString(R.string.save_error));
        }

    }

}
