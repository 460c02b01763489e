/*
 * A Runnable that creates a single-thread pool and passes it, together with a new
 * TorleniaLoginCallable for the owner, to TorleniaManager.runRequest. After that call it shuts the
 * pool down, which lets submitted work finish but accepts no new tasks.
 */
package app.torlenia.login;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class ServiceRunner implements Runnable {

	final TorleniaManager owner;

	ServiceRunner(TorleniaManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		ExecutorService pool = Executors.newFixedThreadPool(1);
		TorleniaManager.runRequest(owner, pool, new TorleniaLoginCallable(owner));
		pool.shutdown();
	}

}
