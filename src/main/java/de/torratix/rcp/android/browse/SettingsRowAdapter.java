/*
 * Binds a list of SettingsRow objects to rows inflated from listrow_settings, showing each title
 * and value. Views are recycled with a RowViews holder stored as the view tag.
 */
package de.torratix.rcp.android.browse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import de.torratix.rcp.android.R;

import java.util.List;

class SettingsRowAdapter extends ArrayAdapter {

	
	private final Context context;

	SettingsRowAdapter(ControlFragment owner, Context context,
			List<SettingsRow> rows) {
		super(context, R.layout.listrow_settings, rows);
		this.context = context;
	}

	@Override
	@NonNull
	public View getView(int position, View v, @NonNull ViewGroup vg) {
		RowViews holder;

		// Only a freshly inflated row runs findViewById; a recycled row already carries its holder
		// as its tag.
		if (v == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflated with the parent but not attached, so the parent's layout params apply and
			// the adapter returns the view itself.
			v = inflater.inflate(R.layout.listrow_settings, vg, false);
			holder = new RowViews();
			holder.titleView = v.findViewById(R.id.tv_msg);
			holder.valueView = v.findViewById(R.id.tv_value);
			v.setTag(holder);
		}
		else {
			holder = (RowViews) v.getTag();
		}
	
		SettingsRow source = (SettingsRow) getItem(position);
		// A null item leaves whatever text the recycled row last showed.
		if (source != null) {
			holder.titleView.setText(source.getTitle());
			holder.valueView.setText(source.getValue());
		}
		return v;
	}
	
}
