package de.torratix.rcp.android.browse;

/**
 * Fixed title and value pair shown by SettingsRowAdapter; the fragment argument is not kept.
 */
class SettingsRow {
	private String title;
	private String value;
	
	SettingsRow(ControlFragment paramControlFragment, String paramString1, String paramString2) {
		title = paramString1;
		value = paramString2;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getValue() {
		return value;
	}
	
}
