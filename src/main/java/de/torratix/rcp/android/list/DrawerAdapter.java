/*
 * Lays out a navigation drawer list with distinct row styles. The first two labels are large
 * headers, the last label is a large footer, and the labels in between get a themed icon and a
 * divider. The theme check runs once in the constructor and picks which block of icons is used.
 */
package de.torratix.rcp.android.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import de.torratix.rcp.android.R;
import de.torratix.rcp.android.mute.AppUtils;

public class DrawerAdapter extends ArrayAdapter<String> {

    private final String[] labels;
    private final Context context;
    private int[] iconResources;
    private int iconOffset;

    public DrawerAdapter(Context context, int id, String[] labels) {
        super(context, id, labels);
        this.context = context;
        this.labels = labels;
        // Holds three icons per theme, the non-light block first and the light block second;
        // iconOffset selects the block.
        this.iconResources = new int[] {
                R.drawable.ic_action_settings,			// gear for settings
                R.drawable.ic_action_help,				// question mark for help
                R.drawable.ic_drawer_amm,				// drawer logo
                R.drawable.ic_action_settings_light,	// gear for settings (LIGHT)
                R.drawable.ic_action_help_light,		// question mark for help (LIGHT)
                R.drawable.ic_drawer_amm				// drawer logo
        };
        iconOffset = AppUtils.isLightTheme(context) ? 3 : 0;
    }

    @NonNull
    @Override
    public View getView(int position, View rowView, @NonNull ViewGroup parent) {
        if (rowView == null)
            rowView = LayoutInflater.from(context).inflate(R.layout.drawer_listitem, parent, false);

        View dividerView = rowView.findViewById(R.id.divider);
        ImageView iconView = rowView.findViewById(R.id.icon);
        TextView labelView = rowView.findViewById(R.id.title);

        labelView.setText(labels[position]);
        if (position < 2) {
            // header without icon
            iconView.setVisibility(View.GONE);
            labelView.setTextSize(22);
            dividerView.setVisibility(View.INVISIBLE);
            // setPadding takes pixels, so this 4-pixel top and bottom gap is not scaled for screen
            // density.
            rowView.setPadding(0, 4, 0, 4);
        } else if (position < getCount() - 1) {
            // list item with icon
            int iconIdx = iconOffset + position - 2;
            // For example, in the light theme position 3 gives 3 + 3 - 2 = 4, the light help icon.
            // Only three middle labels map into their own theme's block; a fourth runs past it.
            iconView.setImageResource(iconResources[iconIdx]);
            iconView.setVisibility(View.VISIBLE);
            labelView.setTextSize(16);
            dividerView.setVisibility(View.VISIBLE);
            rowView.setPadding(0, 0, 0, 0);
        } else {
            // footer without icon
            iconView.setVisibility(View.GONE);
            labelView.setTextSize(22);
            rowView.setPadding(0, 4, 0, 4);
        }

        return rowView;
    }
}
