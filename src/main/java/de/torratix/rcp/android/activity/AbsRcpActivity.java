/*
 * Base activity for the app's screens. onCreate sets the theme, screen-size flag, storage folders,
 * first-run preferences and language, then loads settings, trial and debug state, and finally
 * starts and binds RcpService. Paths, largeScreen and the audio manager go into static fields that
 * other classes read; AppSettings uses externalFilesDir and largeScreen, and the widget calls
 * isServiceRunning. Unbinding first sends message 2 so the service drops this activity's
 * messenger.
 */
package de.torratix.rcp.android.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.upnp.control.UpnpAddressMode;
import app.util.DebugLog;

import de.torratix.rcp.android.AppSettings;
import de.torratix.rcp.android.R;
import de.torratix.rcp.android.RcpService;
import de.torratix.rcp.android.mute.AppUtils;

import java.io.File;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressLint("Registered")
public class AbsRcpActivity extends AppCompatActivity {

    /**
     * These statics are shared by every activity instance and refreshed by each onCreate.
     */
    public static boolean trialMode;
    public static boolean largeScreen;
    public static File externalCacheDir;
    public static File externalFilesDir;
    public static File playlistDir;
    public static File playlistCoversDir;
    public static File logDir;
    public static AudioManager audioManager;
    private static Logger logger;
    protected boolean bound = false;
    protected boolean startEnabled = true;
    protected boolean shuttingDown = false;
    protected Messenger clientMessenger = null;
    protected Messenger serviceMessenger = null;
    protected Toast toast = null;
    /**
     * Each activity has its own connection object, passed to both bind and unbind.
     */
    protected ServiceConnection serviceConnection = new RcpServiceConnection(this);

    public AbsRcpActivity() {
        super();
        logger = Logger.getLogger(this.getClass().getName());
    }

    protected void updateLargeScreen() {
        // Screens whose smallest width is at least 530dp count as large.
        largeScreen = getResources().getConfiguration().smallestScreenWidthDp >= 530;
    }

    /**
     * Starts the service before binding so it outlives the binding; from Android O a foreground
     * start is needed when starting from the background. bound is set right away, before the
     * connection reports in.
     */
    void bindRcpService() {
        Intent intent = new Intent(this, RcpService.class);
        if (!isServiceRunning(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        bound = true;
    }

    /**
     * Sends what 2 with this activity's messenger, which ServiceMessageHandler removes from its
     * clients; a send failure is logged and unbinding still goes ahead.
     */
    void unbindRcpService() {
        if (bound) {
            if (serviceMessenger != null) {
                try {
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = clientMessenger;
                    serviceMessenger.send(msg);
                } catch (RemoteException e) {
                    Log.e("AbsRcpActivity", "doUnbindService failed", e);
                }
            }
            unbindService(serviceConnection);
            bound = false;
        }
    }

    public void logSystemInfo() {
        String proto;
        // Every branch does the same lookup. An ipAddressMode outside UpnpAddressMode's range throws.
        switch (app.client.AppSettings.ipAddressMode) {
            default:
            case 0:
                proto = UpnpAddressMode.values()[app.client.AppSettings.ipAddressMode].toString();
                break;
            case 1:
                proto = UpnpAddressMode.values()[app.client.AppSettings.ipAddressMode].toString();
                break;
            case 2:
                proto = UpnpAddressMode.values()[app.client.AppSettings.ipAddressMode].toString();
                break;
        }
        logger.log(Level.INFO, "Operating-System  = Android");
        logger.log(Level.INFO, "Version           = " + Build.VERSION.RELEASE);
        logger.log(Level.INFO, "Brand             = " + Build.BRAND);
        logger.log(Level.INFO, "Model             = " + Build.MODEL);
        logger.log(Level.INFO, "aMM               = " + getPackageName());
        logger.log(Level.INFO, "aMM Version       = " + getString(R.string.versionName));
        logger.log(Level.INFO, "Internet Protocol = " + proto);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String pkg = getPackageName();
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            // A missing PowerManager is logged as optimization not disabled.
            boolean batteryOptimizationDisabled = pm != null && pm.isIgnoringBatteryOptimizations(pkg);
            logger.log(Level.INFO, "BatteryOptimization Disabled = " + batteryOptimizationDisabled + "\n");
        }
    }

    /**
     * Lifts the trial item limit to Integer.MAX_VALUE.
     */
    public void resetTrialLimit() {
        trialMode = false;
        app.client.AppSettings.maxItems = Integer.MAX_VALUE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // largeScreen must be known before the first-run defaults and loadSettings read it.
        updateLargeScreen();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        AppUtils.applyTheme(this, prefs);
        super.onCreate(savedInstanceState);
        externalCacheDir = getExternalCacheDir();
        externalFilesDir = getExternalFilesDir(null);
        // With no external storage the folders are skipped and keep their earlier static values.
        if (externalFilesDir != null) {
            playlistDir = new File(externalFilesDir, "playlist");
            if (!playlistDir.exists()) {
                playlistDir.mkdirs();
            }
            playlistCoversDir = new File(playlistDir, "playlist_covers");
            if (!playlistCoversDir.exists()) {
                playlistCoversDir.mkdirs();
            }
            logDir = new File(externalFilesDir, "log");
            if (!logDir.exists()) {
                logDir.mkdirs();
            }
        }

        AppSettings appSettings = new AppSettings(prefs);
        SharedPreferences.Editor edit = prefs.edit();
        // start_count is a string, with 1 as the fallback; only at 1 are layout defaults written,
        // then the count is saved as e.g. "2".
        int startCount = AppUtils.getIntPref(prefs, "start_count", 1);
        if (startCount == 1) {
            edit.putString("library_design", largeScreen ? "gridView" : "listView");
            edit.putString("album_cover_size", largeScreen ? "2" : "1");
            edit.putBoolean("statistics_footer", true);
            edit.putBoolean("playlist_playcontrols_visible", largeScreen);
        }
        // Installs past their first start may lack this key; it is filled from the screen size.
        if (!prefs.contains("playlist_playcontrols_visible")) {
            edit.putBoolean("playlist_playcontrols_visible", largeScreen);
        }
        edit.putString("start_count", String.valueOf(startCount + 1));
        AppUtils.savePreferences(edit);

        // Only German is kept; every other system language becomes "en", and loadSettings applies
        // it.
        String lang = this.getResources().getConfiguration().locale.getLanguage().toLowerCase(Locale.getDefault());
        appSettings.setLanguage(lang.equals("de") ? lang : "en");
        appSettings.loadSettings();

        // Trial builds are recognised by their app name and limited to 10 items.
        if (getString(R.string.app_name).equals("Example aMM Trial")) {
            trialMode = true;
            app.client.AppSettings.maxItems = 10;
        }

        boolean debugMode = prefs.getBoolean("debug_mode", false);
        if (prefs.getBoolean("keep_screen_on", false)) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Debug mode sets MODE_NONE equal to MODE_ALL, the condition other classes check before
        // logging.
        DebugLog.MODE_NONE = debugMode ? DebugLog.MODE_ALL : 0;

        // File logging starts only in debug mode and only when a log folder exists.
        if (logDir != null && debugMode) {
            new Thread(new StartLoggingTask(this)).start();
        }

        // An existing album_art cache folder is deleted on a background thread at every start.
        if (externalCacheDir != null) {
            File cacheDir = new File(externalCacheDir, "album_art");
            if (cacheDir.exists()) {
                new Thread(new DeleteFileTask(this, cacheDir)).start();
            }
        }

        // Binding waits until settings are loaded so the service starts with them in place.
        bindRcpService();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onDestroy() {
        if (bound) {
            unbindRcpService();
        }
        super.onDestroy();
    }

    /**
     * Compares package name plus ".RcpService" with running service class names; a missing
     * ActivityManager gives false. Newer Android reports only the caller's own services, which is
     * enough here.
     */
    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            String className = context.getPackageName() + ".RcpService";
            for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (className.equals(runningServiceInfo.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
