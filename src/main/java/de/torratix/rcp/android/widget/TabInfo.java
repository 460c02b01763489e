/*
 * Holds one tab's tag, fragment class and arguments, all fixed at construction, plus the fragment
 * field, which stays null until something assigns it.
 */
package de.torratix.rcp.android.widget;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

class TabInfo {

	final String tag;
	final Class clazz;
	final Bundle args;
	/**
	 * Set by FragmentTabManager when the fragment is found or first created.
	 */
	Fragment fragment;

	/**
	 * The position argument is not kept. Only the tag, fragment class and arguments are stored.
	 */
	TabInfo(String tag, int position, Class clazz, Bundle args) {
		this.tag = tag;
		this.clazz = clazz;
		this.args = args;
	}

	String getTag() {
		return tag;
	}
}
