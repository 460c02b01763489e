/*
 * Screen for an amplifier's FM tuner that builds the view, wires the seek, station-step, preset
 * and add-preset controls to small listener classes, and reads the selected device from
 * DeviceRegistry whenever it needs one. updateTitle runs on resume and sets the action bar title,
 * the station display and the preset spinner. handleMessage redraws them when an FM update message
 * arrives. The static tuner timer is created in onCreateView and shared with SeekTouchListener, so
 * the view must exist before a seek button is touched.
 */
package de.torratix.rcp.android.browse;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import app.rtc.tunnel.FmPreset;
import app.rtc.tunnel.FmPresetManager;
import app.upnp.control.DeviceRegistry;
import app.player.upnp.AmplifierRenderer;
import app.localization.Messages;
import de.torratix.rcp.android.R;
import de.torratix.rcp.android.activity.AbsRcpActivity;
import de.torratix.rcp.android.list.StringArrayAdapter;
import de.torratix.rcp.android.mute.ScheduledTimer;

public class FmFragment extends TorleniaFragment {

    /**
     * SeekTouchListener reaches this through the class, and onCreateView replaces it with a fresh
     * timer each time it runs.
     */
    static ScheduledTimer tuner;

    private TextView stationName;
    private TextView frequencyText;
    private TextView rdsText;
    private Spinner presetSpinner;
    /**
     * Backs presetSpinner; fillPresets replaces its items.
     */
    StringArrayAdapter presetAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_fm, container, false);

        bindVolumeController(result);

        stationName = (TextView) result.findViewById(R.id.fm_station_name);
        rdsText = (TextView) result.findViewById(R.id.fm_rds_text);
        frequencyText = (TextView) result.findViewById(R.id.fm_frequency);

        TextView presetHeader = (TextView) result.findViewById(R.id.fm_presets_label);
        // The preset heading is hidden on anything but a large screen, and only if the layout
        // contains it.
        if (presetHeader != null && !AbsRcpActivity.largeScreen) {
            presetHeader.setVisibility(View.GONE);
        }

        presetAdapter = new StringArrayAdapter(getActivity(), android.R.layout.simple_spinner_item);
        presetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        presetSpinner = (Spinner) result.findViewById(R.id.fm_presets_spinner);
        presetSpinner.setAdapter(presetAdapter);
        // One listener object handles both item selection and touches on the spinner.
        PresetSpinnerListener presetListener = new PresetSpinnerListener(this);
        presetSpinner.setOnItemSelectedListener(presetListener);
        presetSpinner.setOnTouchListener(presetListener);

        ImageButton tuneNext = (ImageButton) result.findViewById(R.id.seek_forward);
        // Forward seek uses modeSecondary and backward seek uses modePrimary; each listener starts
        // the shared tuner on press and resets it on release.
        tuneNext.setOnTouchListener(new SeekTouchListener(this, ScheduledTimer.modeSecondary));

        ImageButton tuneBefore = (ImageButton) result.findViewById(R.id.seek_backward);
        tuneBefore.setOnTouchListener(new SeekTouchListener(this, ScheduledTimer.modePrimary));

        ImageButton nextButton = (ImageButton) result.findViewById(R.id.skip_forward);
        nextButton.setOnClickListener(new NextStationClickListener(this));

        ImageButton prevButton = (ImageButton) result.findViewById(R.id.skip_backward);
        prevButton.setOnClickListener(new PreviousStationClickListener(this));

        ImageButton addButton = (ImageButton) result.findViewById(R.id.fm_add_preset);
        addButton.setOnClickListener(new AddPresetClickListener(this));

        // SeekTouchListener reads this static field on every touch, so it always uses the timer of
        // the most recently created view.
        tuner = new ScheduledTimer();
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
    }

    @Override
    public void updateTitle() {
        AmplifierRenderer device = DeviceRegistry.getInstance().getSelectedDevice();
        updateVolume(device);
        // With no selected device the title is the empty string, and the station display and
        // presets keep their previous contents.
        String title = "";
        if (device != null) {
            title = device.toString();
        }
        setActionBarTitle(title);

        if (device != null) {
            FmPresetManager presets = device.getPresets();
            // The station display is filled before the spinner, and the spinner selection comes
            // from the manager's stored selected index.
            showStation(presets.getCurrentPreset());
            fillPresets(presets.getPresetLabels(), presets.getSelectedIndex());
        }
    }

    /**
     * Does nothing without a selected device. Picking an item is handled by
     * PresetDialogClickListener with the same presets and device.
     */
    final void showAddPresetDialog() {
        AmplifierRenderer device = DeviceRegistry.getInstance().getSelectedDevice();
        if (device == null) {
            return;
        }
        FmPresetManager presets = device.getPresets();
        String[] items = presets.buildPresetLabels(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(Messages.translate("FM_ADD_DIALOG_TEXT"));
        builder.setNeutralButton(R.string.alert_dialog_cancel, new DismissDialogListener(this));
        PresetDialogClickListener mListener = new PresetDialogClickListener(this, presets, device);
        builder.setItems(items, mListener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The base class handles the message first, and this method then returns false whatever
        // the message was.
        super.handleMessage(msg);
        // FM tuner update
        if (msg.what == 32768) {
            // msg.obj must be a Boolean here, or the cast throws ClassCastException. True also
            // refills the spinner, while false only redraws the station.
            refreshPresets(((Boolean) msg.obj).booleanValue());
        }
        return false;
    }

    private void refreshPresets(boolean select) {
        AmplifierRenderer device = DeviceRegistry.getInstance().getSelectedDevice();
        if (device != null) {
            FmPresetManager manager = device.getPresets();

            // Here the spinner index comes from matching the current station against the presets
            // rather than from the stored selection.
            if (select) {
                int idx = manager.matchCurrentPreset();
                fillPresets(manager.getPresetLabels(), idx);
            }

            showStation(manager.getCurrentPreset());
        }
    }

    final void stepStation(boolean forward) {
        AmplifierRenderer device = DeviceRegistry.getInstance().getSelectedDevice();
        if (device != null) {
            // The two codes differ only by direction, and nothing is sent when no device is
            // selected.
            device.applyCode(forward ? 74 : 75);
        }
    }

    private void fillPresets(String[] names, int currentIndex) {
        // A null label array leaves the spinner untouched.
        if (names != null) {
            presetAdapter.setItems(names);

            // Any negative index falls back to the first row, so -1 selects 0 and 3 stays 3.
            int idx = currentIndex < 0 ? 0 : currentIndex;
            presetSpinner.setSelection(idx);
        }
    }

    @SuppressLint("SetTextI18n")
    private void showStation(FmPreset p) {
        // Name and RDS text are trimmed. The frequency line is the preset's frequency text, a
        // space, and the unit string from resources.
        stationName.setText(p.getName().trim());
        frequencyText.setText(p.getFrequencyText() + " " + getString(R.string.fm_freq_string));
        rdsText.setText(p.getDisplayLabel().trim());
        // Marking the RDS view selected lets it scroll as a marquee if its layout enables one.
        rdsText.setSelected(true);
    }

}
