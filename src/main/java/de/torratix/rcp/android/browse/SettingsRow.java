/*
 * Holds the title and value text for one settings list row, which SettingsRowAdapter reads when
 * binding views.
 */
package de.torratix.rcp.android.browse;

class SettingsRow {
	private String title;
	private String value;
	
	SettingsRow(ControlFragment owner, String title, String value) {
		this.title = title;
		this.value = value;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getValue() {
		return value;
	}
	
}
