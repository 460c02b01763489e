/*
 * Builds the control screen for the currently selected UPnP renderer and keeps it in step with
 * that device's state. onCreateView inflates the layout and hands this fragment to separate
 * listener classes. updateTitle then shows or hides the power, room, input, bypass and settings
 * views from the device state; it runs on resume and whenever handleMessage receives code 20480.
 * The options menu check item stores or removes the selected renderer's UDN under "DefaultUDN" in
 * the default shared preferences. The dialogs and the settings list read the selected
 * AmplifierRenderer, and createSettingItem records the current preset label that
 * showUserSettingsDialog later preselects.
 */
package de.torratix.rcp.android.browse;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import de.torratix.rcp.android.R;
import de.torratix.rcp.android.activity.AbsRcpActivity;
import de.torratix.rcp.android.list.StringArrayAdapter;
import de.torratix.rcp.android.mute.AppUtils;

import java.util.ArrayList;
import java.util.List;

import app.upnp.control.DeviceRegistry;
import app.player.upnp.AmplifierRenderer;
import app.player.upnp.DeviceMode;
import app.player.upnp.UpnpRenderer;
import app.localization.Messages;

public class ControlFragment extends TorleniaFragment {

	private Button powerButton;
	Button roomButton;
	private Spinner inputSpinner;
	private View inputView;
	private StringArrayAdapter inputAdapter;
	private TextView bypassText;
	private ViewSwitcher viewSwitcher;
	private ListView dnxListView;
	private View dnxSettingsView;
	private ImageButton showSettingsButton;
	/**
	 * Holds "-" until createSettingItem handles USER_SETTINGS; showUserSettingsDialog compares it
	 * with the preset labels and falls back to choice 0 when none matches.
	 */
	String selectedSetting = "-";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is not attached here because the fragment returns it for the framework to
		// attach.
		View view = inflater.inflate(R.layout.fragment_control, container, false);
		// The base class binds its volume controls from this view; updateTitle later toggles them
		// through getVolumeController.
		super.bindVolumeController(view);
		powerButton = (Button) view.findViewById(R.id.control_power_button);
		powerButton.setOnClickListener(new PowerButtonListener(this));
		roomButton = (Button) view.findViewById(R.id.control_room_button);
		roomButton.setOnClickListener(new RoomButtonListener(this));
		bypassText = (TextView) view.findViewById(R.id.control_bypass_text);
		inputView = view.findViewById(R.id.control_input_view);
		TextView textView = (TextView) view.findViewById(R.id.control_input_label);
		// Some layouts lack the label, so it is null-checked, and it is hidden on screens that are
		// not large.
		if (textView != null && !AbsRcpActivity.largeScreen) {
			textView.setVisibility(View.GONE);
		}
		inputAdapter = new StringArrayAdapter(getActivity(), android.R.layout.simple_spinner_item);
		inputAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		inputSpinner = (Spinner) view.findViewById(R.id.control_input_spinner);
		inputSpinner.setAdapter(inputAdapter);
		inputSpinner.setOnItemSelectedListener(new InputSpinnerListener(this));
		dnxSettingsView = view.findViewById(R.id.control_dnx_settings_view);
		// Layouts without a settings view get a detached placeholder, so setControlsVisibility can
		// set its visibility without a null check.
		if (dnxSettingsView == null) {
			dnxSettingsView = new View(getActivity());
		}
		dnxListView = (ListView) view.findViewById(R.id.control_dnx_listview);
		showSettingsButton = (ImageButton) view.findViewById(R.id.control_show_settings_button);
		// The show and hide settings buttons exist only in some layouts, so each one is wired only
		// when found.
		if (showSettingsButton != null) {
			showSettingsButton.setOnClickListener(new EnableListener(this));
		}
		ImageButton hideSettingsButton = (ImageButton) view.findViewById(R.id.control_hide_settings_button);
		if (hideSettingsButton != null) {
			hideSettingsButton.setOnClickListener(new DisableListener(this));
		}
		// This may be null, in which case setSettingsVisible returns without doing anything.
		viewSwitcher = (ViewSwitcher) view.findViewById(R.id.control_viewswitcher);
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// The default-renderer menu is added only while a renderer is selected; its check mark
		// shows whether that renderer's UDN equals the stored default.
		UpnpRenderer renderer = DeviceRegistry.getInstance().getSelectedAnyDevice();
		if (renderer != null) {
			inflater.inflate(R.menu.default_renderer, menu);
			String defaultUdn = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("DefaultUDN", "");
			MenuItem item = menu.findItem(R.id.action_check);
			item.setChecked(renderer.getUdn().equals(defaultUdn));
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		UpnpRenderer renderer = DeviceRegistry.getInstance().getSelectedAnyDevice();
		if (renderer != null) {
			if (item.getItemId() == R.id.action_check) {
				// The checkable item is not toggled automatically, so its state is flipped here
				// before it is read.
				item.setChecked(!item.isChecked());
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor editor = prefs.edit();
				String defaultUdn = prefs.getString("DefaultUDN", "");
				String selectedUdn = renderer.getUdn();
				// Checking stores this renderer's UDN. Unchecking removes the key only when the
				// stored default is this renderer, so another renderer's default survives.
				if (item.isChecked()) {
					editor.putString("DefaultUDN", selectedUdn);
				} else if (!item.isChecked() && selectedUdn.equals(defaultUdn)) {
					editor.remove("DefaultUDN");
				}
				AppUtils.savePreferences(editor);
				return true;
			}
		}
		// Any other item, or any item while no renderer is selected, goes to the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes on every resume so the screen matches the device after returning to it.
		updateTitle();
	}

	final void setSettingsVisible(boolean visible) {
		if (viewSwitcher == null)
			return;
		AmplifierRenderer selectedDevice = DeviceRegistry.getInstance().getSelectedDevice();
		// Child 1 is the settings list and child 0 the main controls. Showing the list needs an
		// AmplifierRenderer to be selected.
		if (visible && selectedDevice != null) {
			// If the list is already showing, it is neither rebuilt nor animated again.
			if (viewSwitcher.getDisplayedChild() == 1)
				return;
			// The list is rebuilt before switching so that its rows reflect the device's current
			// values.
			populateDnxList(selectedDevice);
			viewSwitcher.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom));
			viewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_top));
			viewSwitcher.setDisplayedChild(1);
		} else if (!visible) {
			if (viewSwitcher.getDisplayedChild() == 0)
				return;
			viewSwitcher.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_top));
			viewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom));
			viewSwitcher.setDisplayedChild(0);
		}
	}

	/**
	 * Must only be called while an AmplifierRenderer is selected, or the device access throws
	 * NullPointerException.
	 */
	final void showUserSettingsDialog() {
		AmplifierRenderer device = DeviceRegistry.getInstance().getSelectedDevice();
		String[] presets = device.getSettingsBank().getLabelArray();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(Messages.translate("USER_SETTINGS"));
		// Example: with labels {"A","B","C"} and selectedSetting "B", the loop stops at i = 1;
		// with no match the first entry stays preselected.
		int defaultChoice = 0;
		for (int i = 0; i < presets.length; i++) {
			if (presets[i].equals(selectedSetting)) {
				defaultChoice = i;
				break;
			}
		}
		// The null listener only moves the check mark; PresetPickListener acts on the choice when
		// the positive button is pressed.
		builder.setSingleChoiceItems(presets, defaultChoice, null);
		builder.setPositiveButton(Messages.translate("BTN_LOAD_SETTING"), new PresetPickListener(this, presets, device));
		builder.setNegativeButton(R.string.alert_dialog_cancel, null);
		builder.show();
	}

	final void showEqualizerDialog() {
		AmplifierRenderer device = DeviceRegistry.getInstance().getSelectedDevice();
		// Index 0 means disabled and index 1 enabled, matching the 0/1 that defaultChoice derives
		// from isActive.
		CharSequence[] items = { Messages.translate("DISABLED"), Messages.translate("ENABLED") };
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(Messages.translate("EQUALIZER"));
		int defaultChoice = device.getSettingsBank().getSelectedChannel().isActive() ? 1 : 0;
		builder.setSingleChoiceItems(items, defaultChoice, null);
		builder.setPositiveButton(R.string.alert_dialog_ok, new EqualizerDialogClickListener(this, device));
		builder.setNegativeButton(R.string.alert_dialog_cancel, null);
		builder.show();
	}

	final void showHeadphonesDialog() {
		AmplifierRenderer device = DeviceRegistry.getInstance().getSelectedDevice();
		List<String> items1 = Messages.translateAll(device.getRemoteDevice().getHeadphoneStateNames());
		CharSequence[] items = items1.toArray(new CharSequence[items1.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(Messages.translate("GLOBAL_SETUP_HEADPHONES"));
		// The surround value is used directly as an index into the headphone state names, the same
		// way createSettingItem uses it.
		int defaultChoice = device.getSettings().getSurround();
		builder.setSingleChoiceItems(items, defaultChoice, null);
		builder.setPositiveButton(R.string.alert_dialog_ok, new HeadphonesDialogListener(this, device));
		builder.setNegativeButton(R.string.alert_dialog_cancel, null);
		builder.show();
	}

	@Override
	public synchronized void updateTitle() {

		UpnpRenderer renderer = DeviceRegistry.getInstance().getSelectedAnyDevice();
		// The volume controls are updated before the null check, so they also react when no
		// renderer is selected.
		super.updateVolume(renderer);
		// With no renderer, only the title is cleared and all other views keep their last state.
		if (renderer == null) {
			setActionBarTitle("");
			return;
		} else {
			setActionBarTitle(renderer.toString());
		}
		if (renderer instanceof AmplifierRenderer) {
			powerButton.setVisibility(View.VISIBLE);
			// The room button starts hidden and is shown only for a grouped device that is not in
			// bypass mode.
			roomButton.setVisibility(View.INVISIBLE);
			boolean powerCycledOrMainsPhaseIncorrect = false;
			AmplifierRenderer device = (AmplifierRenderer) renderer;
			boolean mainsPhaseIncorrect = device.isMainsPhaseIncorrect();
			// When isMainsPhaseIncorrect returns true, the power-on drawable, the input view and,
			// outside bypass, the controls are shown. Otherwise everything except the power button
			// is hidden.
			if (mainsPhaseIncorrect) {
				powerButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_power_on, 0, 0, 0);
				inputView.setVisibility(View.VISIBLE);
				DeviceMode mode = device.getDeviceMode();
				boolean bypass = mode == DeviceMode.BypassMode;
				// The flag starts false, so it ends up equal to bypass: bypass mode hides the
				// volume and settings controls and shows the bypass text.
				powerCycledOrMainsPhaseIncorrect = powerCycledOrMainsPhaseIncorrect || bypass;
				getVolumeController().setVisibility(powerCycledOrMainsPhaseIncorrect ? View.INVISIBLE : View.VISIBLE);
				bypassText.setVisibility(powerCycledOrMainsPhaseIncorrect ? View.VISIBLE : View.GONE);
				setControlsVisibility(powerCycledOrMainsPhaseIncorrect ? View.INVISIBLE : View.VISIBLE);
				if (mode != DeviceMode.BypassMode) {
					roomButton.setVisibility(device.isGrouped() ? View.VISIBLE : View.INVISIBLE);
				}
				// The settings list is rebuilt on every refresh, even while it is not displayed.
				populateDnxList(device);
			} else {
				powerButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_power_off, 0, 0, 0);
				inputView.setVisibility(View.INVISIBLE);
				getVolumeController().setVisibility(View.INVISIBLE);
				bypassText.setVisibility(View.GONE);
				setControlsVisibility(View.INVISIBLE);
			}
			int selection = device.getSettings().getCurrentLevel();
			String[] presets = device.getSettingsBank().getChannelLabels(selection);
			// When no labels exist for the current level, the spinner keeps its previous items and
			// selection.
			if (presets != null) {
				inputAdapter.setItems(presets);
				// getSelectedIndex is reduced by one to get the spinner position; for example,
				// index 3 selects position 2.
				int preset = device.getSettingsBank().getSelectedIndex() - 1;
				inputSpinner.setSelection(preset);
			}
			// The room label depends on whether this renderer is the master.
			roomButton.setText(renderer.isMaster() ? getString(R.string.btn_volume_room1) : getString(R.string.btn_volume_room2));
		} else {
			inputView.setVisibility(View.GONE);
			powerButton.setVisibility(View.GONE);
			bypassText.setVisibility(View.GONE);
			roomButton.setVisibility(View.INVISIBLE);
			setControlsVisibility(View.INVISIBLE);
			// Other renderer types force the switcher back to the main controls; this hide path
			// does not need a selected device.
			setSettingsVisible(false);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {

		// The base class handles every message first; only code 20480 additionally refreshes this
		// screen.
		super.handleMessage(msg);
		if (msg.what == 20480) {
			updateTitle();
		}
		// Always returns false, whatever the message.
		return false;
	}

	private void setControlsVisibility(int visibility) {

		if (showSettingsButton != null) {
			showSettingsButton.setVisibility(visibility);
		}
		dnxSettingsView.setVisibility(visibility);
	}

	private void populateDnxList(AmplifierRenderer device) {

		// Rows are added in the same order as itemKeys, which the click listener also receives, so
		// a clicked position maps to the same feature key.
		String[] itemKeys = device.getRemoteDevice().getFeatureNames();
		List<SettingsRow> dnxItems = new ArrayList<SettingsRow>();
		for (String key : itemKeys) {
			SettingsRow item = createSettingItem(device, key);
			dnxItems.add(item);
		}
		// A new adapter replaces the previous one on each call rather than updating it.
		SettingsRowAdapter adapter = new SettingsRowAdapter(this, getActivity(), dnxItems);
		dnxListView.setAdapter(adapter);
		dnxListView.setOnItemClickListener(new SettingsItemClickListener(this, itemKeys));
	}

	private SettingsRow createSettingItem(AmplifierRenderer device, String itemKey) {
		// The key shown can differ from the feature name: USER_SETTINGS is displayed under the key
		// "USER_SETTING".
		String key = itemKey;
		String value = "";
		switch (itemKey) {
		case "EQUALIZER":
			value = device.getSettingsBank().getSelectedChannel().isActive() ? "ENABLED" : "DISABLED";
			break;
		case "USER_SETTINGS":
			// This also updates selectedSetting, which the user-settings dialog uses to preselect
			// the current preset.
			selectedSetting = device.getSettingsBank().getSelectedLabel();
			value = selectedSetting;
			key = "USER_SETTING";
			break;
		case "GLOBAL_SETUP_HEADPHONES":
			value = device.getRemoteDevice().getHeadphoneStateNames()[device.getSettings().getSurround()];
			break;
		// Unknown features get a row whose value is the translation of an empty string.
		default:
			break;
		}
		// Both the key and the value go through Messages.translate before they are displayed.
		return new SettingsRow(this, Messages.translate(key), Messages.translate(value));
	}
}
