/*
 * Pairs an int type with an arbitrary payload object, the form in which LogHub.sendMessage
 * receives messages, as in new Message(32).
 */
package app.client;

public class Message {

	private int type;
	private Object payload;

	public Message(int type, Object payload) {
		this.type = type;
		this.payload = payload;
	}

	/**
	 * Only the type is kept; the payload starts as an empty string, not null.
	 */
	public Message(int type) {
		// The -1 is overwritten by the argument two lines below, so the stored type always equals
		// what was passed in.
		this.type = -1;
		this.payload = "";
		this.type = type;
	}

	public Object getPayload() {
		return payload;
	}

	public int getType() {
		return type;
	}

	public void setPayload(Object payload) {
		this.payload = payload;
	}
}
