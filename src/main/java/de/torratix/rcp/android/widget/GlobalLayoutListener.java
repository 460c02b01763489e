package de.torratix.rcp.android.widget;

import android.view.ViewTreeObserver;

class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final BreadcrumbTabStrip outer;

	GlobalLayoutListener(BreadcrumbTabStrip breadcrumbTabStrip) {
		outer = breadcrumbTabStrip;
	}

	@Override
	public void onGlobalLayout() {
		// Runs once after the new tabs are laid out, then scrolls to the last tab.
		outer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		outer.scrollToTab(outer.tabCount - 1, 0);
	}
}
