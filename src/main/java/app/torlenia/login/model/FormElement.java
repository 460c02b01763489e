/*
 * Immutable description of one form control; only the parameters map changes after construction,
 * filled through getParameters. The five-argument constructor delegates with kind "button", so
 * buttons and fields differ only by kind.
 */
package app.torlenia.login.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A button or a field of a TorleniaForm. name is the button text or the field label (for hidden
 * fields their value), value the URL a button sends, title the input hint of a field.
 */
public class FormElement {

	private final ContentId contentId;
	private final String name;
	private final String value;
	private final String title;
	private final boolean required;
	private final String kind;
	/**
	 * Options of a select field, option label to option key, in the order they were read.
	 */
	private final Map parameters = new LinkedHashMap();

	/**
	 * A button; its kind is "button", which adds no row to the form.
	 */
	public FormElement(ContentId contentId, String name, String value, String title, boolean required) {
		this(contentId, name, value, title, required, "button");
	}

	/**
	 * A field of the given kind: "text", "password", "select" or "hidden".
	 */
	public FormElement(ContentId contentId, String name, String value, String title, boolean required, String kind) {
		this.contentId = contentId;
		this.name = name;
		this.value = value;
		this.title = title;
		this.required = required;
		this.kind = kind;
	}

	public ContentId getContentId() {
		return contentId;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getTitle() {
		return title;
	}

	public String getKind() {
		return kind;
	}

	/**
	 * Returns the live map, so entries put through it change this element, and LinkedHashMap keeps
	 * them in insertion order.
	 */
	public Map getParameters() {
		return parameters;
	}

}
