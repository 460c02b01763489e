package de.torratix.rcp.android.playback;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import de.torratix.rcp.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.upnp.control.DeviceRegistry;
import app.player.upnp.UpnpRenderer;
import app.media.model.MediaItem;
import app.localization.Messages;

/**
 * The TrackInfoDialog object creates a dialog window with the details of a specific media item.
 */
public class TrackInfoDialog {
	
	private Activity activity;
	/**
	 * When null, show() takes the media from the selected renderer.
	 */
	private MediaItem item = null;
	
	/**
	 * The constructor of the TrackInfoDialog object.
	 * 
	 * @param owner the activity that launches the TrackInfoDialog.
	 * @param item the MediaItem used to query attributes and display them in the dialog.
	 */
	public TrackInfoDialog(Activity owner, MediaItem item) {
		this.activity = owner;
		this.item = item;
	}

	/**
	 * Creates a list row holding the translated key and the value.
	 * 
	 * @param key
	 * @param value
	 * @return HashMap
	 */
	private HashMap createRow(String key, String value) {
		// The row's keys must match the names array in show().
		HashMap row = new HashMap();
		// Only the key is translated; the value is shown as given.
		row.put("key", Messages.translate(key));
		row.put("value", value);

		return row;
	}

	/**
	 * Shows the information dialog for the MediaItem given when initializing the class.
	 * If no MediaItem was given, it is taken from the selected renderer; without a selected renderer nothing is shown.
	 * Each entry of the item's detail map is shown as a key/value row.
	 */
	public void show() {
		
		// The fetched item is stored in the field, so a later show() reuses it.
		if(item == null) {
			UpnpRenderer r = DeviceRegistry.getInstance().getSelectedAnyDevice();
			if (r == null) {
				return;
			}
			item = r.resolveMedia();
		}
		
		ArrayList listitems = new ArrayList();
		// Rows appear in the iteration order of the detail map's entry set.
		Set<Map.Entry<String, String>> details = (Set<Map.Entry<String, String>>) item.toDetailMap().entrySet();
		for(Map.Entry<String, String> row : details) {
			listitems.add(createRow(row.getKey(), row.getValue()));
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(Messages.translate("INFO"));
		builder.setPositiveButton(R.string.alert_dialog_close, new InfoDismissListener(this));
		
		ListView listview = new ListView(activity);
		// names[i] is bound to targets[i], so both arrays must stay in the same order.
		String[] names = {"key", "value"};
		int[] targets = {R.id.txt_key, R.id.txt_value};
		SimpleAdapter adapter = new SimpleAdapter(activity, listitems, R.layout.listrow_trackinfo, names, targets);
		listview.setAdapter(adapter);

		builder.setView(listview);
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
