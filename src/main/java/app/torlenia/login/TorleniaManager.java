/*
 * Keeps one amplifier's Torlenia session. Construction starts a background load, and runRequest
 * fetches the token through a submitted callable; given a token, it fills the services list and
 * the shared SERVICE_LABELS map. sendHttpRequest attaches the MAC and token as credentials only
 * once the token field is set, so requests made before login go out without them. The lookups and
 * getLoginStates walk the services list while holding its lock. getServices hands out the list
 * itself, so callers iterating it must synchronize on it too.
 */
package app.torlenia.login;

import app.media.model.MediaServer;
import app.media.model.MediaTrack;
import app.player.upnp.AmplifierRenderer;
import app.torlenia.login.model.SessionToken;
import app.torlenia.login.model.TorleniaResponse;
import app.torlenia.login.model.TorleniaService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

/**
 * The Torlenia access of one amplifier. It logs in with the amplifier's MAC, keeps the service list
 * and sends the requests. The token and the service list come from BASE_URL:
 * <ul>
 * <li>BASE_URL + "/accesstoken?mac=" + MAC (without colons): the access token</li>
 * <li>BASE_URL + "/services": the service list</li>
 * </ul>
 * Once the token is known, every request carries Basic auth with the MAC as user and the token as
 * password. The replies are described in TorleniaResponse.
 */
public class TorleniaManager {

	static final String BASE_URL = "http://TORLENIA_PARTNER_ID.torlenia.io";

	/**
	 * Provider to service title, filled from every service list loaded.
	 */
	public static final Map SERVICE_LABELS = new HashMap();

	private final AmplifierRenderer renderer;
	/**
	 * The TorleniaService entries of the service list, guarded by synchronizing on the list.
	 */
	private final List services = new ArrayList();
	/**
	 * Null until runRequest parses a token. runRequest also sets it back to null when parsing
	 * yields none, after which requests go out without credentials.
	 */
	private SessionToken token = null;

	public TorleniaManager(AmplifierRenderer renderer) {
		this.renderer = renderer;
		// Called here so that loading begins as soon as the manager exists; the constructor
		// returns without waiting for it.
		ensureLoaded();
	}

	/**
	 * Logs in and loads the service list on a new thread while the list is empty.
	 */
	public void ensureLoaded() {
		// Each call made while the list is still empty starts another thread, including calls made
		// before an earlier load has finished.
		if (services.isEmpty())
			new Thread(new ServiceRunner(this)).start();
	}

	/**
	 * Runs the login callable on the pool and waits for it. With a token the service list is loaded
	 * on the calling thread.
	 */
	static void runRequest(TorleniaManager manager, ExecutorService pool, Callable callable) {
		try {
			// get() blocks the caller until the callable finishes. A null reply from a failed
			// fetch is passed on to parseAccessToken unchanged.
			TorleniaResponse response = (TorleniaResponse) pool.submit(callable).get();
			manager.token = TorleniaParser.parseAccessToken(response);
			if (manager.token != null)
				manager.loadServices();
		} catch (InterruptedException e) {
			// On interruption or a failure inside the callable, the assignment above is skipped,
			// so the token keeps its previous value and no services are loaded.
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}

	String getAccessTokenUrl() {
		// The MAC is appended exactly as getDeviceInfo().getMac() returns it.
		return BASE_URL + "/accesstoken?mac=" + renderer.getDeviceInfo().getMac();
	}

	private void loadServices() {
		TorleniaResponse response = sendHttpRequest(BASE_URL + "/services");
		// With no reply, the services list and SERVICE_LABELS stay as they were.
		if (response == null)
			return;
		TorleniaParser.parseEntries(response, services);
		synchronized (services) {
			// Each service overwrites any earlier label for its provider, so the map holds titles
			// from the latest load. Entries for providers no longer listed remain, because the map
			// is never cleared.
			for (TorleniaService service : (List<TorleniaService>) services) {
				SERVICE_LABELS.put(service.getSource().getProvider(), service.getCategory());
			}
		}
	}

	/**
	 * Fetches the URL on the calling thread. Returns null when the fetch failed or the body has no
	 * id.
	 */
	public TorleniaResponse sendHttpRequest(String url) {
		HttpFetcher fetcher = new HttpFetcher(url);
		// The token is read once here; without one, the request is sent with no credentials.
		if (token != null)
			fetcher.setCredentials(renderer.getDeviceInfo().getMac(), token.getToken());
		return new FetchCallable(this, fetcher).call();
	}

	public List getServices() {
		return services;
	}

	/**
	 * The service whose server UDN is id, or null.
	 */
	public MediaServer findServiceById(String id) {
		synchronized (services) {
			for (TorleniaService service : (List<TorleniaService>) services) {
				// Returns the first match in list order, comparing UDNs such as "audn0" with
				// equals.
				if (service.getServerUdn().equals(id))
					return service;
			}
		}
		return null;
	}

	/**
	 * The first service whose provider starts with prefix, or null.
	 */
	public TorleniaService findServiceByPrefix(String prefix) {
		synchronized (services) {
			for (TorleniaService service : (List<TorleniaService>) services) {
				if (service.getSource().getProvider().startsWith(prefix))
					return service;
			}
		}
		return null;
	}

	/**
	 * The service whose URL is url (a bookmark's server crumb), or null.
	 */
	public MediaServer findServer(String url) {
		synchronized (services) {
			for (TorleniaService service : (List<TorleniaService>) services) {
				if (service.getUniqueId().equals(url))
					return service;
			}
		}
		return null;
	}

	/**
	 * Whether the service of the track is logged in.
	 */
	public boolean isServiceReady(MediaTrack track) {
		TorleniaService service = findServiceByPrefix(track.getSource().getServicePrefix());
		// A track whose service is not in the list counts as not ready, the same as one whose
		// service is logged out.
		return service != null && service.isTorlenia();
	}

	/**
	 * Whether the track may be skipped. A track with a skip URL (its info, taken from a list's
	 * "skip") requests it; the skip is allowed while the reply's skip.avialable is above 0 or no
	 * reply comes. Tracks without skip URL may always be skipped.
	 */
	public boolean shouldReload(MediaTrack track) {
		// No network request is made for tracks without info.
		if (!track.hasInfo())
			return true;
		TorleniaResponse response = sendHttpRequest(track.getInfo());
		// A null reply allows the skip. Otherwise skip.avialable decides: 0 gives false and 3
		// gives true.
		return response == null || TorleniaParser.getSkipAvailable(response) > 0;
	}

	/**
	 * One character per service in list order: "1" logged in, "0" not.
	 */
	public String getLoginStates() {
		StringBuilder states = new StringBuilder();
		synchronized (services) {
			for (TorleniaService service : (List<TorleniaService>) services) {
				states.append(service.isTorlenia() ? "1" : "0");
			}
		}
		return states.toString();
	}

}
