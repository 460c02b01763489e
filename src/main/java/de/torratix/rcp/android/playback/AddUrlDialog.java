/*
 * Builds and shows a dialog with title and URL fields, wiring its confirm and cancel buttons to
 * listeners that call back into it. show must run before isUrlValid or createItem, because it is
 * the only place the two EditText fields are assigned.
 */
package de.torratix.rcp.android.playback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import de.torratix.rcp.android.R;

import app.media.model.AudioInfo;
import app.media.model.MediaTrack;
import app.localization.Messages;

public class AddUrlDialog {
	private EditText titleInput;
	private EditText urlInput;
	private Activity activity;

	public AddUrlDialog(final Activity activity) {
		this.activity = activity;
	}

	final boolean isUrlValid() {
		final String url = this.urlInput.getText().toString();
		return url.length() > 0 && url.contains("http://");
	}

	final MediaTrack createItem() {
		final MediaTrack item = new MediaTrack();
		// The audioBroadcast class marks the item as a stream.
		item.setObjectClass("object.item.audioItem.audioBroadcast");
		// The title text is stored as the item's category, and the artist is a fixed translated
		// text.
		item.setCategory(this.titleInput.getText().toString());
		item.setArtist(Messages.translate("ADD_URL_TO_PLAYLIST_ARTIST"));
		final AudioInfo resource = new AudioInfo();
		resource.setUrl(this.urlInput.getText().toString());
		// Every item made here gets the same fixed duration string.
		resource.setDuration("99:99:99");
		item.addResource(resource);
		return item;
	}

	public void show() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		final View view = ((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.alert_dialog_add_url, (ViewGroup) this.activity.findViewById(R.id.root));
		this.titleInput = (EditText) view.findViewById(R.id.et_title);
		this.urlInput = (EditText) view.findViewById(R.id.et_url);
		this.titleInput.setHint(Messages.translate("TITLE"));
		builder.setTitle(Messages.translate("ADD_URL_TO_PLAYLIST"));
		builder.setView(view);
		builder.setPositiveButton(Messages.translate("ADD_TO_PLAYLIST"), new AddUrlConfirmListener(this));
		builder.setNegativeButton(R.string.alert_dialog_cancel, new AddUrlCancelListener(this));
		builder.create().show();
	}

}
