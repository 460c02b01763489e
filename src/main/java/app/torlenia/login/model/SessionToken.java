/*
 * Immutable pair built from the access-token reply. Only the token string has a getter, and
 * TorleniaManager sends it as the Basic auth password.
 */
package app.torlenia.login.model;

/**
 * The access token of the Torlenia session and the time sent with it.
 */
public class SessionToken {

	private final String token;
	private final Long time;

	public SessionToken(String token, Long time) {
		this.token = token;
		this.time = time;
	}

	public String getToken() {
		return token;
	}

}
