/*
 * Supplies TabHost with tab content: every tag, whatever its value, gets a new blank View built on
 * the Context stored at construction.
 */
package de.torratix.rcp.android.widget;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

class TabContentFactory implements TabHost.TabContentFactory {

	final Context context;

	TabContentFactory(Context context) {
		this.context = context;
	}

	@Override
	public View createTabContent(String tag) {
		// The tab content is an empty view; the fragments are shown in the manager's container.
		return new View(context);
	}
}
