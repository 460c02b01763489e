/*
 * Closes the splash screen and opens the next one: RcpActivity when no news URL was found,
 * otherwise NewsActivity with the URL in the newsfeedURL extra.
 */
package de.torratix.rcp.android.activity;

import android.content.Intent;

class OpenNextActivityRunnable implements Runnable {
	final NewsCheckTask task;
	final String newsUrl;

	OpenNextActivityRunnable(NewsCheckTask task, String newsUrl) {
		this.task = task;
		this.newsUrl = newsUrl;
	}

	public void run() {
		task.splashActivity.finish();
  		if (newsUrl == null) {
	        Intent intent = new Intent(task.splashActivity, RcpActivity.class);
	        task.splashActivity.startActivity(intent);
  		} else {
  			Intent intent = new Intent(task.splashActivity, NewsActivity.class);
  			intent.putExtra("newsfeedURL", task.newsUrl);
  			task.splashActivity.startActivity(intent);
  		}
	}
}
