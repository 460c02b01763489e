/*
 * Callable whose call builds a fetcher for the manager's token URL with no credentials set and
 * runs FetchCallable on the current thread. TorleniaManager.runRequest submits it to a pool and
 * waits for it.
 */
package app.torlenia.login;

import app.torlenia.login.model.TorleniaResponse;

import java.util.concurrent.Callable;

/**
 * Requests the access token of the manager's device; returns the reply, or null when the fetch
 * failed.
 */
class TorleniaLoginCallable implements Callable {
	final TorleniaManager manager;

	TorleniaLoginCallable(TorleniaManager manager) {
		this.manager = manager;
	}

	@Override
	public TorleniaResponse call() {
		HttpFetcher fetcher = new HttpFetcher(manager.getAccessTokenUrl());
		return new FetchCallable(manager, fetcher).call();
	}

}
