/*
 * Wraps an HttpFetcher as a Callable: call runs the blocking fetch, returns null when the fetcher
 * reports failure, and otherwise parses the body into a TorleniaResponse.
 */
package app.torlenia.login;

import app.torlenia.login.model.TorleniaResponse;

import java.util.concurrent.Callable;

class FetchCallable implements Callable {
	HttpFetcher fetcher;

	public FetchCallable(TorleniaManager manager) {
	}

	public FetchCallable(TorleniaManager manager, HttpFetcher fetcher) {
		this.fetcher = fetcher;
	}

	@Override
	public TorleniaResponse call() {
		
		fetcher.fetch();

		if (fetcher.isFailed())
			return null;

		return TorleniaResponse.parse(fetcher.getBody());
	}

}
