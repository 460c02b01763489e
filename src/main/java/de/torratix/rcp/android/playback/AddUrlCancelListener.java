/*
 * Closes the add-URL dialog when its cancel button is pressed; the dialog argument is not kept.
 */
package de.torratix.rcp.android.playback;

import android.content.DialogInterface;

class AddUrlCancelListener implements DialogInterface.OnClickListener {

	AddUrlCancelListener(final AddUrlDialog dialog) {
	}

	@Override
	public void onClick(final DialogInterface dialogInterface, final int which) {
		dialogInterface.dismiss();
	}

}
