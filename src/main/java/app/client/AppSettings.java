/*
 * Holds process-wide settings as mutable static fields and forwards a few of them to other
 * components. The bookmark methods depend on setStorageDir having been called first: while the
 * directory is null they return without doing anything. Once it is set, both load and save work on
 * "bookmarks.xml" in that directory through the shared PlaylistXmlManager instance. The UDN
 * accessors keep no state of their own and pass straight through to MediaControlPoint statics.
 */
package app.client;

import app.media.model.HistoryStack;
import app.media.model.NavigationHistory;
import app.media.model.SortMode;
import app.upnp.control.DeviceRegistry;
import app.upnp.control.MediaControlPoint;
import app.util.PlaylistXmlManager;

import java.io.File;

public class AppSettings {
	public static boolean enabled = true;
	public static boolean showRemainingTime = false;
	public static boolean periodicRestart = false;
	public static int coverMode = 2;
	public static int connectTimeout = 2000;
	public static int retryCount = 0;
	public static int playlistMode = 0;
	public static int iconSizeLimit = 250;
	public static int ipAddressMode = 0;
	public static int readTimeout = 3000;
	public static String imageDuration = "0:00:05";
	public static boolean stripLeadingZeros = true;
	public static boolean saveLastBookmark = true;
	private static File storageDir;
	private static String language = "en";
	public static int maxItems = Integer.MAX_VALUE;
	public static int historyLimit = 50;
	public static SortMode sortOrder = SortMode.SORT_NONE;

	/**
	 * DeviceRegistry receives the same directory as its cache location, so both use one directory.
	 */
	public static void setStorageDir(File storageDir) {
		AppSettings.storageDir = storageDir;
		DeviceRegistry.setCacheDir(storageDir);
	}

	/**
	 * Returns the control point's default UDN.
	 */
	public static String getDefaultUdn() {
		return MediaControlPoint.getDefaultUdn();
	}

	/**
	 * Reading is skipped when the file doesn't exist yet, so a first run starts with whatever
	 * history is already in memory.
	 */
	public static void loadBookmarks() {
		if (storageDir == null)
			return;

		File file = new File(storageDir, "bookmarks.xml");

		if (file.exists()) {
			PlaylistXmlManager mgr = PlaylistXmlManager.getInstance();
			mgr.loadBookmarks(file);
		}
	}

	public static void setLanguage(String language) {
		AppSettings.language = language;
	}

	public static void saveBookmarks(HistoryStack stack) {
		if (storageDir == null)
			return;

		// Earlier last-position entries are removed before a new one is considered, so a save
		// doesn't keep the position recorded by a previous save.
		NavigationHistory.getInstance().removeLastRcpEntries();

		// The current stack is recorded only when saveLastBookmark is on and the stack is deeper
		// than one level; a stack of size 1 adds nothing. The export below runs in every case,
		// whether or not the file exists.
		if (saveLastBookmark)
			if (stack.size() > 1)
				NavigationHistory.getInstance().addEntry(stack, "lastRcpBookmarkPath");

		File file = new File(storageDir, "bookmarks.xml");

		PlaylistXmlManager mgr = PlaylistXmlManager.getInstance();
		mgr.exportBookmarks(file);

	}

	/**
	 * Sets the control point's default UDN.
	 */
	public static void setDefaultUdn(String udn) {
		MediaControlPoint.setDefaultUdn(udn);
	}

	/**
	 * Sets the control point's target UDN.
	 */
	public static void setTargetUdn(String udn) {
		MediaControlPoint.setTargetUdn(udn);
	}

	public static String getLanguage() {
		return AppSettings.language;
	}

}
