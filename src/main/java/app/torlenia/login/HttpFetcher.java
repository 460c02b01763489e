/*
 * Performs one blocking HTTP request on a URL, optionally with Basic authentication, and collects
 * the response body line by line. Callers run fetch, then check isFailed before reading getBody. A
 * malformed URL, an I/O error or a failure to close the reader only sets the failed flag and
 * prints a stack trace.
 */
package app.torlenia.login;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFetcher {

	private boolean failed = false;
	private String url = null;
	private String username = null;
	private String password = null;
	/**
	 * The body is never cleared, so a second fetch on the same instance appends to the text of the
	 * first.
	 */
	StringBuffer body = new StringBuffer();

	public void setCredentials(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public HttpFetcher(String url) {
		this.url = url;
	}

	public void fetch() {
		HttpURLConnection connection2 = null;
		BufferedReader reader = null;

		try {
			connection2 = (HttpURLConnection) new URL(url).openConnection();
			// The Authorization header is added only when both the username and the password are
			// set. Its value is the base64 form of "username:password", and NO_WRAP keeps line
			// breaks out of the header.
			if ((username != null) && (password != null)) {
				String stringApl = username + ":" + password;
				String base64Credentials = Base64.encodeToString(stringApl.getBytes(), Base64.NO_WRAP);
				connection2.setRequestProperty("Authorization", "Basic " + base64Credentials);
			}

			connection2.connect();
			InputStream input = connection2.getInputStream();

			// InputStreamReader without a charset decodes the response with the platform default
			// encoding.
			reader = new BufferedReader(new InputStreamReader(input));
			String line;
			// readLine strips line terminators and each line is given "\n" back, so a body
			// "a\r\nb" is stored as "a\nb\n".
			while ((line = reader.readLine()) != null) {
				body.append(line + "\n");
			}

		} catch (java.net.MalformedURLException e) {
			failed = true;
			e.printStackTrace();
		} catch (java.io.IOException e) {
			failed = true;
			e.printStackTrace();
		} finally {
			if (connection2 != null) {
				connection2.disconnect();
			}
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					failed = true;
					e.printStackTrace();
				}
		}
	}

	public boolean isFailed() {
		return failed;
	}

	public String getBody() {
		return body.toString();
	}

	public String getUrl() {
		return url;
	}
}
