/*
 * Settings move one way here, from SharedPreferences into static fields of app.client.AppSettings,
 * UpnpRenderer and UpnpController, and some defaults are written back when keys are missing or out
 * of range. Only the SharedPreferences constructor sets preferences, so loadSettings,
 * loadNetworkSettings and the port and default methods need an instance built that way. The
 * language is a static value set through setLanguage before loadSettings, which applies it first.
 * Each constructor call replaces the shared instance, so the last object built is the one
 * getInstance returns.
 */
package de.torratix.rcp.android;

import android.content.SharedPreferences;

import app.upnp.control.UpnpController;
import app.media.model.SortMode;
import app.player.upnp.UpnpRenderer;
import app.util.DebugLog;
import app.localization.Messages;

import de.torratix.rcp.android.activity.AbsRcpActivity;
import de.torratix.rcp.android.mute.AppUtils;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Copies stored preferences into app.client.AppSettings and other static settings.
 */
public class AppSettings {

    /**
     * Two-letter language code shared by every instance; applyLocale turns it into a Locale.
     */
    public static String language = "en";
    private static Logger logger;
    /**
     * Overwritten by every constructor call, not only by getInstance.
     */
    private static AppSettings instance;
    private SharedPreferences preferences;

    public AppSettings() {
        logger = Logger.getLogger(AppSettings.class.getName());
        instance = this;
    }

    /**
     * Lazily builds an instance with the no-argument constructor, which leaves preferences null.
     */
    public static AppSettings getInstance() {
        if (instance == null) instance = new AppSettings();
        return instance;
    }

    /**
     * The Locale is built from the language code alone, with no country, and goes to Messages, the
     * JVM default and the client settings.
     */
    private void applyLocale() {
        Locale locale = new Locale(language);
        Messages.setLocale(locale);
        Locale.setDefault(locale);
        app.client.AppSettings.setLanguage(language);
    }

    /**
     * Locale is applied before anything else, then network values, then playback, sort, storage
     * and history values.
     */
    public void loadSettings() {
        applyLocale();

        loadNetworkSettings();

        String udn = preferences.getString("DefaultUDN", "");
        app.client.AppSettings.setTargetUdn(udn);

        app.client.AppSettings.retryCount = 1;
        app.client.AppSettings.coverMode = 3;
        // The current playlistMode is the fallback, so a missing key keeps whatever value was
        // already in memory; the result also picks the renderer's gapless mode.
        app.client.AppSettings.playlistMode = AppUtils.getIntPref(preferences, "playlist_mode", app.client.AppSettings.playlistMode);
        UpnpRenderer.setGaplessModeIndex(app.client.AppSettings.playlistMode);
        // The stored number is a SortMode ordinal, e.g. 0 is the first constant; a value outside
        // the enum's range throws when indexing values().
        int sort = AppUtils.getIntPref(preferences, "playlist_sort_mode", SortMode.SORT_NONE.ordinal());
        app.client.AppSettings.sortOrder = SortMode.values()[sort];
        app.client.AppSettings.setStorageDir(AbsRcpActivity.externalFilesDir);
        app.client.AppSettings.saveLastBookmark = preferences.getBoolean("save_last_rcp_path", true);
        String startupUdn = preferences.getString("startup_server_udn", "");
        app.client.AppSettings.setDefaultUdn(startupUdn);
        // Large screens keep 32 history entries, others 20.
        app.client.AppSettings.historyLimit = AbsRcpActivity.largeScreen ? 32 : 20;
        app.client.AppSettings.iconSizeLimit = 450;
    }

    public void setLanguage(String lan) {
        language = lan;
    }

    /**
     * Timeouts are stored in seconds and kept in milliseconds; the fallback is the current
     * millisecond value divided by 1000, so 2500 ms becomes 2 and then 2000 ms.
     */
    public void loadNetworkSettings() {
        app.client.AppSettings.readTimeout = AppUtils.getIntPref(preferences, "upnp_search_time", app.client.AppSettings.readTimeout / 1000) * 1000;
        final int syncInt = AppUtils.getIntPref(preferences, "torratix_renderer_sync_timeout", app.client.AppSettings.connectTimeout / 1000);
        app.client.AppSettings.connectTimeout = syncInt * 1000;
        app.client.AppSettings.ipAddressMode = AppUtils.getIntPref(preferences, "upnp_ip_address_mode", app.client.AppSettings.ipAddressMode);
        app.client.AppSettings.periodicRestart = true;
        boolean cacheEnabled;
        // On first run the key is written as true, so later runs read the stored value instead.
        if (!preferences.contains("cacheDidlNodes")) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean("cacheDidlNodes", cacheEnabled = true);
            AppUtils.savePreferences(edit);
        } else {
            cacheEnabled = preferences.getBoolean("cacheDidlNodes", true);
        }
        UpnpController.cacheEnabled = cacheEnabled;
        // Out-of-range sync timeouts are reset to the default stored value
        if (syncInt < 1 || syncInt > 3) {
            // This run has already used the out-of-range value for connectTimeout; the stored "2"
            // only takes effect on the next load.
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString("torratix_renderer_sync_timeout", "2");
            AppUtils.savePreferences(edit);
        }
    }

    /**
     * Chains to the no-argument constructor first so the logger and shared instance are set before
     * preferences.
     */
    public AppSettings(SharedPreferences preferences) {
        this();
        this.preferences = preferences;
    }

    /**
     * Each device gets its own key, its UUID plus "_RCP-PORT", and the port is kept as a string.
     */
    public void saveRcpPort(String deviceUuid, String port) {
        deviceUuid += "_RCP-PORT";
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(deviceUuid, port);
        AppUtils.savePreferences(edit);
    }

    /**
     * Writes the value only if the key is absent, and marks "torratix_customer" true in the same
     * commit.
     */
    public void putDefaultSetting(String key, String value) {
        if (!preferences.contains(key)) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString(key, value);
            edit.putBoolean("torratix_customer", true);
            AppUtils.savePreferences(edit);
        }

        // AbsRcpActivity sets MODE_NONE to MODE_ALL in debug mode, so this logs in debug mode or
        // when forced.
        if (DebugLog.MODE_NONE == DebugLog.MODE_ALL || DebugLog.forceEnabled)
            logger.log(Level.INFO, key + " | " + value + "\n");
    }

    public int getRcpPort(String deviceUuid) {
        String rcpKey = deviceUuid + "_RCP-PORT";
        // Reads the per-device key written by saveRcpPort, with 54321 as the fallback.
        return AppUtils.getIntPref(preferences, rcpKey, 54321);
    }

}
