/*
 * Base fragment that keeps a volume controller in sync with the selected renderer and turns server
 * responses into dialogs. handleMessage dispatches on msg.what: form responses become a dialog
 * built by showTorleniaForm, and other codes show an error or skip dialog, refresh the volume, or
 * forward levels to the controller. showTorleniaForm adds one view per form element, tagged with
 * the element's content id. The submit listener calls submitForm, which finds those views again by
 * tag, builds the query URL and runs a BrowseRequest. bindVolumeController must run before any
 * volume update or volume message arrives, because those calls use the field directly.
 */
package de.torratix.rcp.android.browse;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import de.torratix.rcp.android.R;
import de.torratix.rcp.android.activity.AbsRcpActivity;
import de.torratix.rcp.android.playback.BrowseRequest;
import de.torratix.rcp.android.widget.RcpServiceBridge;
import de.torratix.rcp.android.widget.VolumeController;

import app.torlenia.login.TorleniaParser;
import app.torlenia.login.model.TorleniaForm;
import app.torlenia.login.model.TorleniaResponse;
import app.torlenia.login.model.FormElement;
import app.torlenia.login.model.ResponseType;
import app.torlenia.login.model.UrlRequest;
import app.upnp.control.DeviceRegistry;
import app.upnp.control.UpnpController;
import app.player.upnp.AmplifierRenderer;
import app.player.upnp.UpnpRenderer;
import app.util.VolumeSender;
import app.localization.Messages;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

@SuppressWarnings("CharsetObjectCanBeUsed")
public abstract class TorleniaFragment extends Fragment {

	private VolumeController volumeController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the fragment for options-menu callbacks; updateVolume invalidates that menu
		// after each change.
		setHasOptionsMenu(true);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("DO NOT CRASH", "NOTHING_CHANGED");
	}

	public void updateTitle()
	{
		// With no selected device, updateVolume skips drawing but still invalidates the menu.
		UpnpRenderer current = DeviceRegistry.getInstance().getSelectedAnyDevice();
		updateVolume(current);
	}

	protected void setActionBarTitle(String text) {
		// requireActivity throws when the fragment is not attached, and the cast requires an
		// AbsRcpActivity host.
		ActionBar actionBar = ((AbsRcpActivity) requireActivity()).getSupportActionBar();
		if(actionBar != null) {
			actionBar.setTitle(text);
		}
	}

	private void addSelectRow(LinearLayout layout, FormElement element) {
		// The label gets this padding on the left and twice it above and below, e.g. a 6px
		// dimension gives 12px top and bottom.
		int padding = getResources().getDimensionPixelSize(R.dimen.amm_alert_padding);

		TextView textView = new TextView(requireActivity());
		textView.setText(element.getName());
		textView.setTextSize(14);
		textView.setTextColor(getResources().getColor(R.color.amm_holo_blue_dark));
		textView.setPadding(padding, padding * 2, 0, padding * 2);
		textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.addView(textView);

		Spinner spinner = new Spinner(requireActivity());

		Map parameters = element.getParameters();
		String[] strings = new String[parameters.size()];
		int i = 0;
		// Spinner entries are the parameter keys in keySet order; submitForm maps the selected key
		// back to its value through the same map.
		for (Object key : parameters.keySet()) {
			strings[i++] = key.toString();
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(requireActivity(), android.R.layout.simple_spinner_item, strings);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// The content id tag is how submitForm finds this spinner, e.g. "t" or "p".
		spinner.setTag(element.getContentId().getContentId());
		// Only the left padding is zeroed; the other sides keep the spinner's defaults.
		spinner.setPadding(0, spinner.getPaddingTop(), spinner.getPaddingRight(), spinner.getPaddingBottom());
		spinner.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.addView(spinner);
	}
	
	VolumeController getVolumeController(){
		return volumeController;
	}

	public void updateVolume(UpnpRenderer upnpRenderer) {
		if(upnpRenderer != null) {
			// Only a muted AmplifierRenderer gets the fixed mute display; a muted renderer of any
			// other type still draws its read volume.
			boolean isNativeDevice = upnpRenderer instanceof AmplifierRenderer;
			if(upnpRenderer.isMuted() && isNativeDevice) {
				volumeController.updateVolume("1", -80, requireActivity().getResources().getString(R.string.volume_mute));
			}
			else {
				int currentVolume = upnpRenderer.readVolume();
				int range = upnpRenderer.getVolumeRange();
				String text = upnpRenderer.getVolumeText();
				volumeController.drawVolume(currentVolume, range, text, isNativeDevice);
			}
		}
		requireActivity().invalidateOptionsMenu();
	}

	private void addHiddenRow(LinearLayout layout, FormElement element) {
		TextView textView = new TextView(requireActivity());
		textView.setText(element.getName());
		textView.setTag(element.getContentId().getContentId());
		// INVISIBLE keeps the view in the layout, still reachable by its tag, without showing it.
		textView.setVisibility(View.INVISIBLE);
		textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.addView(textView);
	}

	public void bindVolumeController(View view){
		// Must run before updateVolume, setMuted or the volume messages, which call the controller
		// without a null check.
		volumeController = view.findViewById(R.id.volume_controller);
	}

	public boolean handleBackPressed(){
		// False leaves back handling to the caller.
		return false;
	}

	public boolean handleMessage(Message msg) {
		// The dialog and title codes break and return false; only the two volume codes report the
		// message as handled.
		switch (msg.what) {
			case 80: {
				TorleniaResponse response = (TorleniaResponse) msg.obj;
				showTorleniaForm(response);
				break;
			}
			case 96: {
				showPlaybackError((String) msg.obj);
				break;
			}
			case 112: {
				showDeezerSkipDialog();
				break;
			}
			case 512: {
				updateTitle();
				break;
			}
			case 28672: {
				int msg1 = msg.arg1;
				// obj is a two-element array: index 0 is passed first to updateVolume and index 1
				// as its text, with arg1 as the level.
				String[] obj = (String[]) msg.obj;
				volumeController.updateVolume(obj[0], msg1, obj[1]);
				return true;
			}
			case 24576: {
				int msg1 = msg.arg1;
				String obj = (String) msg.obj;
				volumeController.showVolume(msg1, obj);
				return true;
			}
		}
		return false;
	}

	public void setMuted(boolean muted) {
		// Muting shows the controls only while VolumeSender is off; unmuting always schedules a
		// hide, and muting with VolumeSender on does nothing.
		if(muted && !VolumeSender.isEnabled()) volumeController.showControls();
		else if(!muted) volumeController.scheduleHide();
	}

	private void showPlaybackError(String name) {
		Dialog dialog = new AlertDialog.Builder(requireActivity())
		.setMessage(Html.fromHtml(Messages.translate("AIRALBE_PLAYBACK_ERROR")))
		.setTitle(Html.fromHtml("<b>" + name + "</b>"))

		.setPositiveButton(R.string.alert_dialog_ok, new IgnoreDialogListener(this)).create();

		// Outside touches do not close it; only the OK button or back does.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void showDeezerSkipDialog() {
		Dialog skipDialog = new AlertDialog.Builder(requireActivity())
				.setMessage(Html.fromHtml(Messages.translate("DEEZER_SKIP_TEXT")))
				.setTitle(Html.fromHtml("<b>Deezer</b>"))
				.setPositiveButton(Html.fromHtml("<b>" + Messages.translate("DEEZER_SKIP_SUBMIT") + "<b>" ),
						new TorleniaLinkClickListener(this))
				.setNegativeButton(Html.fromHtml("<b>" + Messages.translate("CANCEL")+ "<b>" ),
						new DismissDialogListener2(this))
				.create();

		skipDialog.setCanceledOnTouchOutside(false);
		// Like the other dialogs, it stays open on outside touches; the positive button goes to
		// TorleniaLinkClickListener and the negative one just dismisses.
		skipDialog.show();
	}

	@SuppressLint("InflateParams")
	protected void showTorleniaForm(TorleniaResponse result) {
		TorleniaForm form = TorleniaParser.parseForm(result);
		AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

		View contentView = requireActivity().getLayoutInflater().inflate(R.layout.alert_dialog_torlenia_form, null);
		LinearLayout layout = contentView.findViewById(R.id.torlenia_form_layout);
		TextView alertMessage = contentView.findViewById(R.id.tv_msg);

		// Each element kind is first mapped to a code and then to a builder; text and password
		// share addTextRow, and unknown kinds add nothing.
		for (Object item : form.getElements()) {
			FormElement element = (FormElement) item;

			int type;
			switch (element.getKind()) {
				case "text":
					type = 0;
					break;
				case "password":
					type = 1;
					break;
				case "select":
					type = 2;
					break;
				case "hidden":
					type = 3;
					break;
				default:
					type = -1;
					break;
			}

			switch (type) {
				case 0:
				case 1: {
					addTextRow(layout, element);
					break;
				}
				case 2: {
					addSelectRow(layout, element);
					break;
				}
				case 3: {
					addHiddenRow(layout, element);
					break;
				}
			}
		}

		// Login forms get one more button; OpenLinkClickListener opens the registration link.
		if(result.getType() == ResponseType.LOGIN) {
			// The fixed id lets the button be found on the shown dialog below to attach its
			// listener.
			Button button = new Button(requireActivity());
			button.setText(form.getButtonLabel());
			button.setId(R.id.btn_freetrail);
			button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.addView(button);
		}

		builder.setView(contentView);
		builder.setTitle(form.getTitle());

		// A null message hides the text view completely (GONE) instead of showing it empty.
		if (form.getMessage() == null)
			alertMessage.setVisibility(View.GONE);
		else
			alertMessage.setText(form.getMessage());

		// Without a submit button the dialog gets no positive button, so the form can only be left
		// through cancel or back.
		if (form.hasSubmitButton()) {
			builder.setPositiveButton(Html.fromHtml("<b>" + form.getSubmitButton().getName() + "<b>"), new ConfirmActionDialogListener(this, contentView, result, form));
		}

		if (form.hasCancelButton()) {
			// The listener does nothing; AlertDialog buttons dismiss the dialog on their own.
			builder.setNegativeButton(Html.fromHtml("<b>" + form.findCancelButton().getName() + "<b>"), new EmptyDialogListener(this));
		}

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		// Looked up after show(), once the content view is installed; null when the response was
		// not a login form.
		Button button = dialog.findViewById(R.id.btn_freetrail);
		if(button != null) button.setOnClickListener(new OpenLinkClickListener(this, form, dialog));

		// The loading indicator is cleared only after the dialog is on screen.
		RcpServiceBridge.getInstance().setLoading(false);
	}

	void submitForm(View v, TorleniaResponse result, TorleniaForm form) {
		try {
			TextView username;

			ResponseType type = result.getType();
			// The submit button's value is the base URL; each case appends a query string built
			// from the dialog's inputs, found by their content-id tags.
			String requestURL = form.getSubmitButton().getValue();

			switch (type) {
				case SEARCH: {
					EditText q = v.findViewWithTag("q");
					// URLEncoder turns spaces into '+', e.g. a query "a b" gives "?q=a+b".
					requestURL += "?q=" + URLEncoder.encode(q.getText().toString(), "UTF-8");
					Spinner t = v.findViewWithTag("t");
					// The "t" spinner is optional; when present, its selected key is mapped back
					// to the parameter value and appended as "&t=".
					if (t != null) {
						Object selectedItem = t.getSelectedItem();
						FormElement button = form.findButton("field", "t");
						Map parameters = button.getParameters();
						String value = (String) parameters.get(selectedItem.toString());

						requestURL += "&t=" + URLEncoder.encode(value, "UTF-8");
					}
					BrowseRequest request = new BrowseRequest(result.getExtras(), requestURL);
					request.execute();

					break;
				}
				case MESSAGE: {
					// shouldGoBack decides between navigating back and following the submit URL.
					if (!result.getSource().shouldGoBack())
						new BrowseRequest(result.getExtras(), requestURL).execute();
					else
						UpnpController.getInstance().goBack(true);
					break;
				}
				case PLAYLIST_FORM1: {
					Spinner p = v.findViewWithTag("p");
					Object selectedItem = p.getSelectedItem();
					FormElement button = form.findButton("field", "p");
					Map parameters = button.getParameters();
					String value = (String) parameters.get(selectedItem.toString());

					username = v.findViewWithTag("r");
					requestURL += "?p=" + URLEncoder.encode(value) + "&r=" + URLEncoder.encode(username.getText().toString(), "UTF-8");
					// Both playlist forms pass a new UrlRequest as the third argument; search and
					// login requests use the two-argument form.
					BrowseRequest request = new BrowseRequest(result.getExtras(), requestURL, new UrlRequest());
					request.execute();
					break;
				}
				case PLAYLIST_FORM2: {
					EditText name = v.findViewWithTag("name");
					username = v.findViewWithTag("r");
					requestURL += "?name=" + URLEncoder.encode(name.getText().toString(), "UTF-8") + "&r="
							+ URLEncoder.encode(username.getText().toString(), "UTF-8");
					BrowseRequest request = new BrowseRequest(result.getExtras(), requestURL, new UrlRequest());
					request.execute();
					break;
				}
				case LOGIN: {
					EditText username_input = v.findViewWithTag("username");
					EditText password = v.findViewWithTag("password");
					// Username and password both travel as URL-encoded query parameters on the
					// request URL.
					requestURL += "?username=" + URLEncoder.encode(username_input.getText().toString(), "UTF-8") + "&password="
							+ URLEncoder.encode(password.getText().toString(), "UTF-8");
					BrowseRequest request = new BrowseRequest(result.getExtras(), requestURL);
					request.execute();

					break;
				}
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	private void addTextRow(LinearLayout layout, FormElement element) {
		// Unlike the select label, this label gets padding only on the left and top, not below.
		int padding = getResources().getDimensionPixelSize(R.dimen.amm_alert_padding);

		TextView textView = new TextView(requireActivity());
		textView.setTextSize(14);
		textView.setTextColor(getResources().getColor(R.color.amm_holo_blue_dark));
		textView.setText(element.getName());
		textView.setPadding(padding, padding * 2, 0, 0);
		textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.addView(textView);

		EditText input = new EditText(requireActivity());
		input.setHint(element.getTitle());
		// The content id tag is the key submitForm uses, e.g. "username", "password", "q" or
		// "name".
		input.setTag(element.getContentId().getContentId());
		input.setPadding(input.getPaddingLeft(), padding, input.getPaddingRight(), input.getPaddingBottom());
		input.setMaxLines(1);
		input.setSingleLine(true);

		// The typeface is set after the input type so that it is the one left in effect on
		// password fields.
		if (element.getKind().equals("password")) {
			input.setInputType(129);
			input.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
		}

		input.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.addView(input);
	}

	/**
	 * Dismisses the dialog explicitly; used for the skip dialog's negative button.
	 */
	private class DismissDialogListener2 implements Dialog.OnClickListener {

		private final TorleniaFragment ctx;

		DismissDialogListener2(TorleniaFragment fragment) {
			ctx = fragment;
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/**
	 * Keeps the dialog's content view, the response and the parsed form so that a click can pass
	 * all three to submitForm.
	 */
	private class ConfirmActionDialogListener implements Dialog.OnClickListener {

		private final TorleniaFragment ctx;
		private final View view;
		private final TorleniaResponse result;
		private final TorleniaForm form;

		ConfirmActionDialogListener(TorleniaFragment fragment, View view, TorleniaResponse result,
									TorleniaForm form) {
			ctx = fragment;
			this.view = view;
			this.result = result;
			this.form = form;
		}

		public void onClick(DialogInterface dialog, int which) {
			ctx.submitForm(view, result, form);
			dialog.dismiss();
		}
	}

	/**
	 * Does nothing on click; the dialog still closes by AlertDialog's default button behavior.
	 */
	private class EmptyDialogListener implements Dialog.OnClickListener {

		private final TorleniaFragment ctx;
		public EmptyDialogListener(TorleniaFragment fragment) {
			ctx = fragment;
		}

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
		}

	}

	/**
	 * Used for the playback error's OK button; the click does nothing itself, and the dialog
	 * closes through AlertDialog's default.
	 */
	private class IgnoreDialogListener implements Dialog.OnClickListener {

		private final TorleniaFragment ctx;
		public IgnoreDialogListener(TorleniaFragment fragment) {
			ctx = fragment;
		}

		public void onClick(DialogInterface dialog, int which) {
		}

	}

}
