package de.torratix.rcp.android.playback;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import de.torratix.rcp.android.R;

import app.media.model.MediaItem;
import shared.client.rcp.core.control.media.MediaResource;
import shared.client.rcp.core.util.Localization;

/**
 * Asks for a title and a stream URL, then on confirm adds a stream item to the current playlist.
 */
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

	/**
	 * Also needs show() first; an empty title is accepted as is.
	 */
	final MediaItem createItem() {
		final MediaItem item = new MediaItem();
		item.setUpnpClass("object.item.audioItem.audioBroadcast");
		item.setTitle(this.titleInput.getText().toString());
		item.setArtist(Localization.instance.getString("ADD_URL_TO_PLAYLIST_ARTIST"));
		item.markAsStream();
		final MediaResource resource = new MediaResource();
		resource.setUrl(this.urlInput.getText().toString());
		// Every URL item gets this same fixed duration string.
		resource.setDuration("99:99:99");
		item.addResource(resource);
		return item;
	}

	public void show() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		final View view = ((LayoutInflater) this.activity.getSystemService("layout_inflater"))
				.inflate(R.layout.alert_dialog_add_url, (ViewGroup) this.activity.findViewById(R.id.root));
		this.titleInput = (EditText) view.findViewById(R.id.et_title);
		this.urlInput = (EditText) view.findViewById(R.id.et_url);
		this.titleInput.setHint(Localization.instance.getString("TITLE"));
		builder.setTitle(Localization.instance.getString("ADD_URL_TO_PLAYLIST"));
		builder.setView(view);
		// Both listeners get this dialog object; the confirm listener reads the inputs through it.
		builder.setPositiveButton(Localization.instance.getString("ADD_TO_PLAYLIST"), new AddUrlConfirmListener(this));
		builder.setNegativeButton(R.string.alert_dialog_cancel, new AddUrlCancelListener(this));
		builder.create().show();
	}

}
