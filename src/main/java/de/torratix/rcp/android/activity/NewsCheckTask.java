/*
 * Runs during the splash screen. In the background it fetches the newsfeed; if the first record is
 * newer than the last one seen, it picks a news URL for the layout and stores the record's text as
 * the last newsfeed date. Back on the main thread it posts an OpenNextActivityRunnable after a
 * delay that pads the whole step to about 1.5 seconds.
 */
package de.torratix.rcp.android.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;

import app.util.PlaylistXmlManager;
import app.util.TextRecord;
import de.torratix.rcp.android.mute.AppUtils;

import java.util.List;

@SuppressLint("StaticFieldLeak")
class NewsCheckTask extends AsyncTask {
	final RcpSplashActivity splashActivity;
	String newsUrl = null;
	private int delay = 1500;

	NewsCheckTask(RcpSplashActivity activity) {
		super();
		splashActivity = activity;
	}

	@Override
	protected Object doInBackground(Object[] params) { return fetchNewsUrl(); }
	
	@Override
	protected void onPostExecute(Object url) { scheduleOpen((String) url); }
	
	protected String fetchNewsUrl(Void... params) {
		// With news turned off, newsUrl stays null and the delay keeps its full 1500 ms.
		if (!splashActivity.prefs.getBoolean("show_torratix_news", true))
			return newsUrl;
			
		long start = System.currentTimeMillis();
		List newsfeed = PlaylistXmlManager.getInstance().fetchNewsfeed();
		if (newsfeed.size() > 0) {
			TextRecord news = (TextRecord)newsfeed.get(0);
			if (news.getNumber() > splashActivity.lastNewsfeedDate) {
				if (splashActivity.isTabletLayout()) 
					newsUrl = news.getLabel();
				else newsUrl = news.getDescription();
					
				final SharedPreferences.Editor edit = splashActivity.prefs.edit();
				edit.putString("last_newsfeed_date", news.getText());
				AppUtils.savePreferences(edit);
			}
		}

		long duration = System.currentTimeMillis() - start;
		// For example, a 400 ms fetch leaves 1100 ms, and any fetch longer than 1500 ms leaves 0.
		delay = Math.max(0, 1500 - (int)duration);
		return newsUrl;
	}

	protected void scheduleOpen(String url) {
		new Handler().postDelayed(new OpenNextActivityRunnable(this, url), delay);
	}
}
