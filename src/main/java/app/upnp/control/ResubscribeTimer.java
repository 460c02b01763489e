/*
 * Owns the retry state for resubscribing a lost renderer. startResubscribing schedules one
 * ResubscribeTask at a time, and the task advances retryCount and calls reset when it succeeds or
 * gives up.
 */
package app.upnp.control;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

import app.player.upnp.UpnpRenderer;

public class ResubscribeTimer
{
	static Logger log;
	int retryCount;
	private Timer timer;
	/**
	 * Blocks a second task while one is running; only reset clears it.
	 */
	private boolean scheduled;

	public ResubscribeTimer() {
		retryCount = 0;
		log = Logger.getLogger(ResubscribeTimer.class.getName());
		timer = new Timer();
		scheduled = false;
	}

	public void reset() {
		retryCount = 0;
		scheduled= false;
		// A cancelled java.util.Timer cannot schedule again, so a new one is made.
		timer.cancel();
		timer = new Timer();
	}

	public void checkInternetConnection() {
		Socket sock = new Socket();
		InetSocketAddress sockaddr = new InetSocketAddress("vendor.example", 80);
		
		try
		{
        // The outcome is only logged; the 3 s connect timeout bounds the wait.
        sock.connect(sockaddr, 3000);
        log.log(Level.SEVERE, "ResubscriptionTimer -> Testing Online Status: OK => www.vendor.example reachable\n");
		} catch(IOException e) {
        log.log(Level.SEVERE, "ResubscriptionTimer -> Testing Online Status: no internet connection => www.vendor.example not reachable\n");
			
		} finally {
			try {
				sock.close();
			} catch (IOException e) {
				;
			}
		}
	}
	
	public void startResubscribing(UpnpRenderer device) {
		if (scheduled)
			return;
		
		log.log(Level.SEVERE, "UPnP Connection lost -> Starting ResubscriptionTimer\n");
		scheduled = true;
		checkInternetConnection();
		// The reachability check above runs synchronously first; the task's first run comes after
		// 5 s, then every 5 s.
		timer.schedule(new ResubscribeTask(this, device), 5000, 5000);
	}
	
}
