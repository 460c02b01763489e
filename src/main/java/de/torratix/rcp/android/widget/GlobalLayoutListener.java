/*
 * One-shot layout listener for BreadcrumbTabStrip that scrolls to the last tab once layout
 * completes.
 */
package de.torratix.rcp.android.widget;

import android.view.ViewTreeObserver;

class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final BreadcrumbTabStrip tabStrip;

	GlobalLayoutListener(BreadcrumbTabStrip breadcrumbTabStrip) {
		tabStrip = breadcrumbTabStrip;
	}

	@Override
	public void onGlobalLayout() {
		// Runs once after the new tabs are laid out, then scrolls to the last tab.
		tabStrip.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		tabStrip.scrollToTab(tabStrip.tabCount - 1, 0);
	}
}
