package de.torratix.rcp.android.browse;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/*
 * Submit changed preset selection to the device
 *
 * As the selection is programmatically moved around the spinner, there is a flag
 * to avoid double-sending
 */
public class PresetSpinnerListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {

	final FmFragment fragment;
	boolean userTouched;

	public PresetSpinnerListener(FmFragment fragment) {
		this.fragment = fragment;
		userTouched = false;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		// Ignored until the spinner was touched, so programmatic selection changes are not sent to
		// the device.
		if(!userTouched)
			return;

		// With 20 entries positions map directly; otherwise entry 0 is an empty preset and the
		// rest shift down by one.
		int pos = fragment.presetAdapter.getCount() == 20 ?
				position : position - 1; //empty preset

		new Thread(new PresetSelectRunnable(this, pos)).start();
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
		userTouched = false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		userTouched = true;
		return false;
	}
}
