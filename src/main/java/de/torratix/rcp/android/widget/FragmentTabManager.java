package de.torratix.rcp.android.widget;

import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;

public class FragmentTabManager implements TabHost.OnTabChangeListener {

	/**
	 * Maps each tab tag to its TabInfo. A duplicate tag replaces the earlier entry while the
	 * TabHost keeps both tabs.
	 */
	private final HashMap tabs = new HashMap();
	private final FragmentActivity activity;
	private final FragmentTabHost tabHost;
	private final int containerId;
	private TabInfo current;

	private boolean forceReload = false;

	/**
	 * Default constructor that initializes the FragmentTabManager class.
	 * @param activity
	 * @param tabHost
	 * @param container
	 */
	public FragmentTabManager(FragmentActivity activity, FragmentTabHost tabHost, int container) {
		this.activity = activity;
		this.tabHost = tabHost;
		this.containerId = container;
		this.tabHost.setOnTabChangedListener(this);
	}

	/**
	 * Adds a tab to the TabHost.
	 * @param tabSpec
	 * @param clss
	 * @param args
	 */
	public void addTab(TabHost.TabSpec tabSpec, Class clss, Bundle args) {
		tabSpec.setContent(new TabContentFactory(activity));
		String tag = tabSpec.getTag();

		// The position is the count of tabs added before this one, so the first tab gets 0.
		TabInfo info = new TabInfo(tag, tabs.size(), clss, args);
		// Reuses a fragment the manager already holds under this tag, for example after activity
		// recreation, so it is not added a second time.
		info.fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
		tabs.put(tag, info);
		tabHost.addTab(tabSpec);
	}

	/** Clears all tabs from the tab host */
	public void clearTabs() {
		tabHost.setCurrentTab(0);
		tabHost.setVisibility(View.GONE);
		tabHost.clearAllTabs();
		tabHost.setCurrentTab(-1);
		tabs.clear();
	}

	@Override
	public void onTabChanged(String tag) {
		TabInfo newTab = (TabInfo) tabs.get(tag);

		// do not switch to same tab
		if (current != newTab || forceReload) {
			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

			if (current != null && current.fragment != null) {
				ft.detach(current.fragment);
				// A reload of the same tab commits the detach on its own, or the attach below
				// cancels it and the fragment keeps its old view.
				if (current == newTab) {
					ft.commitNow();
					ft = activity.getSupportFragmentManager().beginTransaction();
				}
			}

			// An unknown tag yields null: the current fragment is detached and no tab becomes
			// current.
			if (newTab != null) {
				if (newTab.fragment == null) {
					newTab.fragment = Fragment.instantiate(activity, newTab.clazz.getName(), newTab.args);
					ft.add(containerId, newTab.fragment, newTab.tag);
				}
				else {
					ft.attach(newTab.fragment);
				}
			}

			current = newTab;
			forceReload = false;
			// Committed synchronously, so the fragment is attached before this method returns.
			ft.commitNow();
		}
	}

	/** Returns the tag of the currently selected tab. May return null. */
	public String getCurrentTag() {
		if (current == null) {
			return null;
		}
		return current.getTag();
	}

	/** Set the current tab to the tab with the given tag. */
	public void setCurrentTab(String tag) {
		tabHost.setCurrentTabByTag(tag);
	}

	/** Switches to the tab with the given tag, optionally forcing a reload. */
	public void setCurrentTab(String tag, boolean force) {
		forceReload = force;
		onTabChanged(tag);
	}

	/** Select the first tab. */
	public void selectFirstTab() {
		tabHost.setCurrentTab(0);
		// Requires at least one tab, otherwise getChildAt(0) returns null.
		tabHost.getTabWidget().getChildAt(0).setSelected(true);
		tabHost.setVisibility(View.VISIBLE);
	}
}
