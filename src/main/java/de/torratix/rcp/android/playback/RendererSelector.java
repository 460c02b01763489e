package de.torratix.rcp.android.playback;

import android.app.AlertDialog;
import android.content.Context;

import de.torratix.rcp.android.R;
import de.torratix.rcp.android.widget.RcpServiceBridge;

import java.util.ArrayList;

import app.upnp.control.DeviceRegistry;
import app.player.upnp.UpnpRenderer;

/**
 * Helper class that displays a list of available renderers as an alert dialog for selection
 * and switches to the selected renderer.
 */
public class RendererSelector {
	
	/**
	 * Only set by the Context constructor; the dialog builder in showRendererDialog needs it.
	 */
	private Context context;
	/**
	 * UDN of the renderer selected when the dialog opened. It stays empty when none was selected,
	 * so any pick then counts as a switch.
	 */
	String currentRenderer = "";

	public RendererSelector() {
	}

	/**
	 * This method shows a list of available renderers and allows the user to select one.
	 * It retrieves the active devices from the DeviceRegistry and the currently selected device, and creates an array of renderers and their names. 
	 * If a renderer is currently selected, it stores its UDN and finds its index in the array. 
	 * Finally, it shows a dialog with the array of renderer names and allows the user to select one of them.
	 */
	public void show() {

		ArrayList<UpnpRenderer> renderers = DeviceRegistry.getInstance().getActiveDevices();
		
		// With no active renderer, a notification is shown instead of a dialog.
		if(renderers.size() < 1) {
			RcpServiceBridge.getInstance().onNoRenderer();
			return;
		}
		
		UpnpRenderer selected = DeviceRegistry.getInstance().getSelectedAnyDevice();
		UpnpRenderer[] array = renderers.toArray(new UpnpRenderer[renderers.size()]);
		
		CharSequence[] names = new CharSequence[array.length];
		for(int i = 0; i < array.length; i++) {
			// names[i] labels array[i]. RendererPickListener depends on this matching index to
			// resolve the checked row.
			names[i] = array[i].toString();
		}
		
		// Defaults to 0, so the first entry is checked when the selected renderer is not in the
		// list. On duplicate matches the last one wins.
		int index = 0;
		if(selected != null) {
			currentRenderer = selected.getUdn();
			for(int i = 0; i < array.length; i++) {
				if(selected.equals(array[i]))
					index = i;
			}
		}
		showRendererDialog(array, names, index);
	}
	
	/**
	 * Constructor for the RendererSelector class.
	 * 
	 * @param context the context of the activity
	 */
	public RendererSelector(Context context) {
		this.context = context;
	}

	/**
	 * This method displays a dialog box showing a list of available renderers and allows the selection of only one renderer at a time.
	 * 
	 * @param array an array of UpnpRenderer objects representing available renderers
	 * @param names the names of the available renderers
	 * @param cur_sel the index of the currently selected renderer
	 */
	private void showRendererDialog(UpnpRenderer[] array, CharSequence[] names, int cur_sel) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.select_renderer);
		// Clicking a row changes nothing until OK is pressed.
		builder.setSingleChoiceItems(names, cur_sel, new ChoiceNoopListener(this));
		builder.setPositiveButton(R.string.alert_dialog_ok, new RendererPickListener(this, array));
		builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogCancelListener(this));
		
		array[cur_sel].getUdn();
		builder.show();
	}
	
	/**
	 * Selects a renderer by calling the switchRenderer method with the specified UDN
	 * without deselecting the current device first.
	 * 
	 * @param udn the UDN of the renderer to select
	 */
	public void selectRenderer(String udn) {
		
		// Never deselects the current device first.
		switchRenderer(udn, false);
	}
	
	/**
	 * Switches to the renderer with the given UDN on a separate thread.
	 * 
	 * @param udn the UDN of the renderer to switch to
	 * @param clear_first whether to deselect the current device before switching
	 */
	public void switchRenderer(String udn, boolean clear_first) {
		
		// Loading is switched on before the switch thread starts.
		RcpServiceBridge.getInstance().setLoading(true);
		Thread comp = new Thread(new RendererSwitchRunnable(this, clear_first, udn));
		comp.start();
	}
}
