/*
 * Collects a form reply: the setters fill the text parts, and addElement appends buttons and
 * fields in the order they are added. Lookups scan that list linearly and return the first match,
 * so a second button with the same submit or cancel id is never found.
 */
package app.torlenia.login.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A form reply: title, message, its buttons and fields. Buttons are found by their id: action
 * "button" with target "submit" or "cancel"; fields have action "field" and their tag as target.
 * A login form also offers a registration link: url is its address, description its button label.
 */
public class TorleniaForm {

	private final ContentId source;
	private String title;
	private String url;
	private String description;
	private String message;
	private final List elements = new ArrayList();

	public TorleniaForm(ContentId source) {
		this.source = source;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void addElement(FormElement element) {
		elements.add(element);
	}

	/**
	 * The live list is returned, so adding to it has the same effect as addElement.
	 */
	public List getElements() {
		return elements;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Null when the reply has no message.
	 */
	public String getMessage() {
		return message;
	}

	public String getButtonLabel() {
		return description;
	}

	public String getRegisterUrl() {
		return url;
	}

	/**
	 * The first element whose id has this action and target, or null.
	 */
	public FormElement findButton(String action, String target) {
		for (FormElement element : (List<FormElement>) elements) {
			ContentId id = element.getContentId();
			// action and target must not be null, since equals is called on them. Elements with a
			// null id, or with id parts that differ, are skipped.
			if (id != null && action.equals(id.getAction()) && target.equals(id.getTarget()))
				return element;
		}
		return null;
	}

	public boolean hasSubmitButton() {
		return getSubmitButton() != null;
	}

	public FormElement getSubmitButton() {
		return findButton("button", "submit");
	}

	public boolean hasCancelButton() {
		return findCancelButton() != null;
	}

	public FormElement findCancelButton() {
		return findButton("button", "cancel");
	}

}
