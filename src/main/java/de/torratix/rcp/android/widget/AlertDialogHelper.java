package de.torratix.rcp.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.player.upnp.AmplifierRenderer;
import app.localization.Messages;
import de.torratix.rcp.android.AppSettings;
import de.torratix.rcp.android.R;

/**
 * Holds the activity from the latest onMessage call. Only onMessage sets it, so it must be called
 * before any of the private show methods run.
 */
public class AlertDialogHelper {

	public static AlertDialogHelper instance;
	Activity activity;

	/**
	 * Static, so it is shared by every instance. While it is true, onMessage drops every further
	 * dialog request. Nothing in this class sets it back to false except the constructor.
	 */
	static boolean dialogShown = false;

	public AlertDialogHelper() {
		// Constructing a new helper reopens the gate for all instances, because dialogShown is
		// static.
		dialogShown = false;
	}

	/**
	 * Displays the alert dialog with a given text
	 * 
	 * @param text
	 */
	private void showInfoDialog(String text) {
		// The text is parsed as HTML, so markup in it is rendered, not shown literally.
		Dialog dlg = new AlertDialog.Builder(activity)
				.setMessage(toSpanned(text))
				.setTitle(activity.getString(R.string.alert_dialog_info))
				.setPositiveButton(R.string.alert_dialog_ok, new OkClickListener(this))
				.create();
		// Neither Back nor touches outside dismiss it, so the user has to answer through a
		// button, whose listener clears dialogShown.
		dlg.setCancelable(false);
		dlg.show();
	}

	/**
	 * Get singleton instance.
	 */
	public static AlertDialogHelper getInstance() {
		// Created lazily on first use and reused afterwards.
		if (instance == null)
			instance = new AlertDialogHelper();

		return instance;
	}

	/**
	 * Displays the alert dialog with a given text
	 * 
	 * @param text
	 */
	private void showRescanDialog(String text) {
		// Unlike the other dialogs, this text is not parsed as HTML. Only "<br>" is removed, and
		// any other tags appear as literal text.
		Dialog dlg = new AlertDialog.Builder(activity)
				.setMessage(removeBreakTags(text))
				.setTitle(activity.getString(R.string.alert_dialog_error))
				.setPositiveButton(R.string.alert_dialog_rescan, new SearchDevicesClickListener(this))
				.setNegativeButton(R.string.alert_dialog_cancel, new CloseClickListener(this))
				.create();
		dlg.setCancelable(false);
		dlg.show();
	}

	/**
	 * Returns a Spanned representation of the original string, having removed
	 * <br/> elements.
	 */
	public static Spanned toSpanned(String message) {
		// Only the exact "<br/>" form is removed. The pattern has no regex metacharacters, so
		// replaceAll matches it literally. Other forms such as "<br>" are kept, and Html renders
		// them as line breaks.
		message = message.replaceAll("<br/>", "");
		// From API 24 the mode argument is required. Older versions only have the one-argument
		// form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY);
		}
		else {
			return Html.fromHtml(message);
		}
	}

	/**
	 * Returns a String representation of the original string, having removed
	 * <br> elements.
	 */
	private String removeBreakTags(String message) {
		// Removes only the exact lowercase "<br>" form. "<br/>" and other spellings stay in the
		// text.
		message = message.replaceAll("<br>", "");
		return message;
	}

	/**
	 * Displays the string in a short Toast popup
	 * 
	 * @param activity
	 * @param text
	 */
	public void showToast(Activity activity, String text) {
		showToast(activity, text, Toast.LENGTH_SHORT);
	}

	/**
	 * Displays a dialog informing that a previously selected renderer has been
	 * unregistered.
	 * 
	 * @param text
	 *            the renderer name that was removed
	 */
	private void showRendererRemovedDialog(String text) {
		Dialog dlg = new AlertDialog.Builder(activity)
				.setMessage(toSpanned(text + " " + Messages.translate("ERROR_SELECTED_RENDERER_REMOVED")))
				.setTitle(activity.getString(R.string.alert_dialog_error))
				.setPositiveButton(R.string.alert_dialog_rescan, new RendererRemovedRescanClickListener(this))
				.setNegativeButton(R.string.alert_dialog_cancel, new DismissClickListener(this))
				.create();
		dlg.setCancelable(false);
		dlg.show();
	}

	/**
	 * Displays the string in a Toast popup with the given length
	 * 
	 * @param activity
	 * @param text
	 * @param length
	 */
	public void showToast(Activity activity, String text, int length) {
		showToast(activity, text, length, false);
	}

	/**
	 * Displays the string in a Toast popup with the given length
	 * 
	 * @param activity
	 * @param text
	 * @param length
	 * @param centered
	 */
	public void showToast(Activity activity, String text, int length, boolean centered) {
		// Uses the application context, so the toast is not tied to the activity's window.
		Toast toast = Toast.makeText(activity.getApplicationContext(), text, length);
		if (centered)
			toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Displays a dialog informing that no media server is available.
	 */
	private void showNoMediaServerDialog() {
		Dialog dlg = new AlertDialog.Builder(activity)
				.setMessage(toSpanned(Messages.translate("ERROR_NO_MEDIA_SERVER")))
				.setTitle(activity.getString(R.string.alert_dialog_info))
				.setPositiveButton(R.string.alert_dialog_rescan, new NoServerRescanClickListener(this))
				.setNeutralButton(R.string.prefs_help, new HelpRescanClickListener(this))
				.setNegativeButton(R.string.alert_dialog_cancel, new NoServerCancelClickListener(this))
				.create();
		dlg.setCancelable(false);
		dlg.show();
	}

	/**
	 * arg1 selects which dialog to show, and values not listed here show nothing. For the cases
	 * that read obj, it must hold the type that case casts to, or a ClassCastException is thrown.
	 */
	public void onMessage(Activity activity, Message msg) {
		this.activity = activity;
		int style = msg.arg1;
		switch (style) {
			case 16777216 :
				if (!dialogShown) {
					dialogShown = true;
					showNoRendererDialog();
				}
				break;
			case 33554432 :
				if (!dialogShown) {
					dialogShown = true;
					showNoMediaServerDialog();
				}
				break;
			case 50331648 :
				if (!dialogShown) {
					dialogShown = true;
					showRendererRemovedDialog((String) msg.obj);
				}
				break;
			case 67108864 :
				if (!dialogShown) {
					dialogShown = true;
					showErrorDialog((String) msg.obj);
				}
				break;
			case 83886080 :
				if (!dialogShown) {
					dialogShown = true;
					showSyncErrorDialog((AmplifierRenderer) msg.obj);
				}
				break;
			case 100663296 :
				if (!dialogShown) {
					dialogShown = true;
					showRescanDialog((String) msg.obj);
				}
				break;
			case 117440512 :
				if (!dialogShown) {
					dialogShown = true;
					showInfoDialog((String) msg.obj);
				}
				break;
		}
	}

	/**
	 * Displays the alert dialog with a given text
	 * 
	 * @param text
	 */
	private void showErrorDialog(String text) {
		Dialog dlg = new AlertDialog.Builder(activity)
				.setMessage(toSpanned(text))
				.setTitle(activity.getString(R.string.alert_dialog_error))
				.setPositiveButton(R.string.alert_dialog_ok, new NoopClickListener(this))
				.create();
		dlg.setCancelable(false);
		dlg.show();
	}

	/**
	 * Create an alert dialog for a device sync error.
	 * 
	 * @param device
	 *            the device with the sync error, may be null
	 */
	private void showSyncErrorDialog(AmplifierRenderer device) {
		// When device is null, trackIndex is -1. That picks the generic text and skips the port
		// field, so device.getUdn() below is only reached with a non-null device.
		AlertDialog.Builder builder = null;
		final int trackIndex = (device == null) ? -1 : device.getSocketError();
		final String udn = (device == null) ? "" : device.getUdn();

		String messageString;
		if (trackIndex == 1)
			messageString = Messages.translate("SYNC_ERROR_DIALOG_TEXT1");
		else if (trackIndex == 2)
			messageString = Messages.translate("SYNC_ERROR_DIALOG_TEXT2");
		else
			messageString = Messages.translate("SYNC_ERROR_DIALOG_TEXT");

		builder = new AlertDialog.Builder(activity);
		// The field is always created and handed to the retry listener, but it is placed in the
		// dialog only when trackIndex is 1.
		final EditText portTextField = new EditText(activity);

		if (trackIndex == 1) {
			portTextField.setSingleLine(true);

			// Pre-fills the port stored for this device's UDN and selects it, so typing replaces
			// the old value.
			portTextField.setText(String.valueOf(AppSettings.getInstance().getRcpPort(device.getUdn())));
			portTextField.selectAll();

			FrameLayout container = new FrameLayout(activity);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			// The same pixel margin is applied on both sides, taken from a dimension resource.
			params.leftMargin = params.rightMargin = activity.getResources()
					.getDimensionPixelSize(R.dimen.amm_alert_padding_left_right);
			portTextField.setLayoutParams(params);

			container.addView(portTextField);

			builder.setView(container);
		}

		builder.setTitle(activity.getString(R.string.alert_dialog_error));
		// Parsed directly with the one-argument Html.fromHtml. No "<br/>" removal or API-level
		// branch is applied here, unlike toSpanned.
		builder.setMessage(Html.fromHtml(messageString));
		builder.setPositiveButton(R.string.alert_dialog_retry, new PortEntryClickListener(this, trackIndex, portTextField, device, udn));
		builder.setNegativeButton(Messages.translate("MENU_SELECT_MEDIA_RENDERER"), new SelectRendererClickListener(this));

		Dialog dlg = builder.create();

		dlg.setCancelable(false);
		dlg.show();
	}

	/**
	 * Displays a dialog informing that no media renderer is available.
	 */
	private void showNoRendererDialog() {
		Dialog dlg = new AlertDialog.Builder(activity)
				.setMessage(toSpanned(Messages.translate("ERROR_NO_MEDIA_RENDERER")))
				.setTitle(activity.getString(R.string.alert_dialog_info))
				.setPositiveButton(R.string.alert_dialog_rescan, new NoRendererRescanClickListener(this))
				.setNeutralButton(R.string.prefs_help, new HelpLaunchClickListener(this))
				.setNegativeButton(R.string.alert_dialog_local_renderer, new LocalRendererClickListener(this))
				.create();
		dlg.setCancelable(false);
		dlg.show();
	}
}
