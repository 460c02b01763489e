package de.torratix.rcp.android.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import app.torlenia.login.TorleniaManager;
import app.torlenia.login.HttpFetcher;
import app.upnp.control.DeviceRegistry;
import app.upnp.control.UpnpController;
import app.media.model.SortMode;
import app.player.upnp.GaplessMode;
import app.player.upnp.AmplifierRenderer;
import app.player.upnp.UpnpRenderer;
import app.util.DebugLog;
import de.torratix.rcp.android.AppSettings;
import de.torratix.rcp.android.R;
import de.torratix.rcp.android.browse.TorleniaFragment;
import de.torratix.rcp.android.browse.ControlFragment;
import de.torratix.rcp.android.browse.FmFragment;
import de.torratix.rcp.android.browse.LibraryFragment;
import de.torratix.rcp.android.browse.PlayerFragment;
import de.torratix.rcp.android.browse.PlaylistFragment;
import de.torratix.rcp.android.list.DrawerAdapter;
import de.torratix.rcp.android.mute.AppUtils;
import de.torratix.rcp.android.widget.AlertDialogHelper;
import de.torratix.rcp.android.widget.FragmentTabManager;
import de.torratix.rcp.android.widget.RcpServiceBridge;

public class RcpActivity extends AbsRcpActivity implements SharedPreferences.OnSharedPreferenceChangeListener {    
    // display options for the large album art images
    public static DisplayImageOptions displayOptions;
    public static int smallIconSize;
    public static int largeIconSize;
    public static int mediumIconSize;

    public static ActionBarDrawerToggle drawerToggle;

    /**
     * scale factors for the album cover size, applied to the list item height
     * (without padding); selected by the "album_cover_size" preference
     */
    private final static float[] albumCoverScales = {-1.5f, 1f, 1.5f, 2f, 2.5f};
    private static ImageLoader imageLoader = null;
    public static float listItemHeight = 64;
    public static int coverSize = 64;
    public static float cellSpacing = 6;
    FragmentTabHost tabHost;
    de.torratix.rcp.android.widget.FragmentTabManager tabManager;
    private SharedPreferences prefs;
    private LinearLayout rescanMessage;
    DrawerLayout drawerLayout;
    ListView drawerList;
    private ProgressBar progressBar;
    private View divider;
    /**
     * Only the three values tested in setupTabs add tabs. Any other value, including this initial
     * one, leaves the tab host empty. The value -1 also hides the divider.
     */
    private int tabMode = 65536;
    private String pendingTabTag = null;
    private boolean tabsNeedRefresh = false;

    public RcpActivity() {
        // create our message handler
    	ActivityHandler activityHandler = new ActivityHandler(this);
        clientMessenger = new Messenger(activityHandler);
    }
    
    /**
     * Check if the app is currently enabled for unrestricted battery use and
     * ask the user for permission 
     */
    final void checkBatteryOptimization() {
    	PowerManager pwr;
    	// isIgnoringBatteryOptimizations exists only from API 23, so older versions return before
    	// the counter is touched.
    	if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)){
    		pwr = (PowerManager)getApplicationContext().getSystemService(POWER_SERVICE);
	    	if (pwr == null) {
	    		return;
	    	}
    	} else {
    		return;
    	}
    	String packageName = getPackageName();
    	
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    	int checkBatteryCount = preferences.getInt("check_battery_count", -1);
    	
    	// update the value for next use
		SharedPreferences.Editor editor = preferences.edit();
		// The counter is written back before any early return, so it advances on every call, even
		// when optimizations are already ignored or the user chose not to be asked. It starts at
		// -1, so the first call stores 0.
		editor.putInt("check_battery_count", checkBatteryCount + 1);
		AppUtils.savePreferences(editor);

		// if we are already ignoring battery save nothing to do
    	if (pwr.isIgnoringBatteryOptimizations(packageName)) {
    		return;
    	}
    	
    	// only prompt every third time
    	if (((checkBatteryCount + 1) % 3) != 0) {
    		return;
    	}
    	
    	// if ignore check battery is set do nothing
    	if (preferences.getBoolean("ignore_check_battery", false)) {
    		return;
    	}
        AlertDialog.Builder builder = new AlertDialog.Builder(RcpActivity.this);

        builder.setTitle(getString(R.string.alert_dialog_battery_title));
        builder.setMessage(getString(R.string.alert_dialog_battery_text));

        builder.setPositiveButton(getString(R.string.alert_dialog_yes), new BatteryOptimizationListener(this, preferences));
        // Only the very first prompt (stored count 0) offers a plain "No". Later prompts offer
        // "don't ask again" instead.
        if (checkBatteryCount + 1 == 0) {
        	builder.setNegativeButton(getString(R.string.alert_dialog_no), new NoOpListener(this));
        } else {
        	builder.setNegativeButton(getString(R.string.alert_dialog_dont_ask_again), new IgnoreBatteryListener(this, preferences));
        }
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * @return the model name of the device
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static ImageLoader getImageLoader() {
    	return imageLoader;
    }
    
    final void sendLogPing() {
    	AmplifierRenderer dev = DeviceRegistry.getInstance().getSelectedDevice();
    	// Nothing is sent when no device is selected. Without an Torlenia manager the state is sent
    	// as "00000".
    	if (dev != null) {
    		String mac = dev.getDeviceInfo().getMac();

    		TorleniaManager manager = dev.getTorleniaManager();
    		String torleniaLogState = "";
    		if (manager == null) {
    			torleniaLogState = "00000";
    		} else {
    			torleniaLogState = manager.getLoginStates();
    		}
    		
	        StringBuilder builder = new StringBuilder()
				.append("http://log.example/temp/logs/log.php?mac=")
				.append(mac)
				.append("&log=")
				.append(torleniaLogState);
			
			HttpFetcher fetcher = new HttpFetcher(builder.toString());
			 fetcher.fetch();
    	}
    }
    
    final void sendLogEmail() {
		try {
		    Intent email = new Intent(Intent.ACTION_SEND);
		    email.setType("message/rfc822");
		    email.putExtra(Intent.EXTRA_EMAIL, new String[]{ "service@mail.example" });
		    email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.logfile) + " " + getString(R.string.app_name) + " " + getString(R.string.versionName));
            email.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_text));
            // The authority must match the FileProvider declared for the app, and the log file
            // must lie in one of its configured paths, or getUriForFile throws.
            email.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "de.torratix.rcp.android.provider", DebugLog.getLogFile()));

            startActivity(email);
		}
	    catch (ActivityNotFoundException e) {
	        e.printStackTrace();
		}
	}

    /**
     * Ask to send the debug log
     *
     * @return true if a dialog is being displayed
     */
	private boolean showDebugLogDialog() {
    	// Both a log directory and debug mode are needed. A false result makes shutdown stop the
    	// service right away.
    	boolean debugActive = (AbsRcpActivity.logDir != null && DebugLog.MODE_NONE == DebugLog.MODE_ALL);
    	
		if (debugActive) {
			AlertDialog dialog = new AlertDialog.Builder(RcpActivity.this)
    		.setMessage(getString(R.string.msg_send_debug_log))
    		.setTitle(getString(R.string.prefs_debug_mode))
    		.setPositiveButton(R.string.alert_dialog_yes, new ConfirmClickListener(this))
    		.setNegativeButton(R.string.alert_dialog_no, new CancelClickListener(this))
    		.create();
    		// Touching outside does not dismiss it, so the answer comes from a button or the back
    		// key.
    		dialog.setCanceledOnTouchOutside(false);
    		dialog.show();
		}
		return debugActive;
	}
	
    public void restartToSplash() {
        // Log handlers are closed before the activity finishes. The splash activity is then
        // started from this still-valid context.
        DebugLog.closeHandlers();
    	Intent configIntent = new Intent(getBaseContext(), RcpSplashActivity.class);
        finish();
        startActivity(configIntent);
    }
    
    public void updateImageOptions() {
        // update the list item properties for the image loader
        listItemHeight = getListItemHeight();
        int paddingTopBottom = getResources().getDimensionPixelSize(R.dimen.amm_listitem_padding_top_bottom);

        int factor = AppUtils.getIntPref(prefs, "album_cover_size", 2);
        // The preference is an index into albumCoverScales and must be 0 to 4, otherwise this
        // throws. With the default index 2 (scale 1.5), a 64 px item height and 8 px padding give
        // round(56 * 1.5) = 84.
        coverSize = Math.round((listItemHeight - paddingTopBottom) * albumCoverScales[factor]);
        
        // update the image cache setting
        boolean keepInMemory = prefs.getBoolean("image_memory_cache", true);
        
        // initialize image loader
        int cacheSize = AppUtils.getIntPref(prefs, "image_cache_size", 10);

        // get the theme from preferences
        String theme = prefs.getString("app_design", "torratix_dark");
        
        // initialize image caches
        initImageLoader(getApplicationContext(), theme.equals("torratix_dark"), keepInMemory, cacheSize);
    }
    
    public void setupTabs() {
    	// Both the manager and the host are cleared first, so a mode change does not append to the
    	// previous set of tabs.
    	tabManager.clearTabs();
    	tabHost.clearAllTabs();
    	
    	TabWidget tabWidget = tabHost.getTabWidget();
    	divider.setVisibility(tabMode != -1 ? View.VISIBLE : View.INVISIBLE); 
    	if (tabMode == 131072) {
    		// control, library, playlist and player tabs
    		tabManager.addTab(tabHost.newTabSpec("control").setIndicator(
    				createTabIndicator(tabWidget, getString(R.string.tab_control), ContextCompat.getDrawable(this, R.drawable.tab_control))), ControlFragment.class, null);
	    	tabManager.addTab(tabHost.newTabSpec("library").setIndicator(
	    			createTabIndicator(tabWidget, getString(R.string.tab_music_library), ContextCompat.getDrawable(this, R.drawable.tab_library))), LibraryFragment.class, null);
	    	tabManager.addTab(tabHost.newTabSpec("playlist").setIndicator(
	    			createTabIndicator(tabWidget, getString(R.string.tab_playlist), ContextCompat.getDrawable(this, R.drawable.tab_playlist))), PlaylistFragment.class, null);
	    	tabManager.addTab(tabHost.newTabSpec("player").setIndicator(
	    			createTabIndicator(tabWidget, getString(R.string.tab_player), ContextCompat.getDrawable(this, R.drawable.tab_player))), PlayerFragment.class, null);
	    	tabManager.selectFirstTab();
    	} else if (tabMode == 262144) {
    		// control and FM radio tabs
    		tabManager.addTab(tabHost.newTabSpec("control").setIndicator(
    				createTabIndicator(tabWidget, getString(R.string.tab_control), ContextCompat.getDrawable(this, R.drawable.tab_control))), ControlFragment.class, null);
	    	tabManager.addTab(tabHost.newTabSpec("fmRadio").setIndicator(
	    			createTabIndicator(tabWidget, getString(R.string.tab_fm), ContextCompat.getDrawable(this, R.drawable.tab_fm))), FmFragment.class, null);
	    	tabManager.selectFirstTab();
    	} else if (tabMode == 196608) {
    		// control tab only
    		tabManager.addTab(tabHost.newTabSpec("control").setIndicator(
    				createTabIndicator(tabWidget, getString(R.string.tab_control), ContextCompat.getDrawable(this, R.drawable.tab_control))), ControlFragment.class, null);
	    	tabManager.selectFirstTab();
    	}
    	
    	// A tag restored from saved state is applied once, after the tabs exist, and is then
    	// dropped so later rebuilds start at the first tab.
    	if (pendingTabTag != null) {
    		// update the tab manager with the saved tag
			tabManager.setCurrentTab(pendingTabTag, true);
    		// update the FragmentTabHost by passing the saved tag
			tabHost.setCurrentTabByTag(pendingTabTag);
			pendingTabTag = null;
    	}
    }
	
    /**
     * receive the results from fragments and activities we've called
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 is handled. A REQUEST_RESULT of 1 reloads the image settings, 2
        // restarts through the splash screen and 3 reloads the playlist sort order. Other values
        // are ignored.
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (data.hasExtra("REQUEST_RESULT") && data.getExtras() != null) {
                // now refresh the view
                int result = data.getExtras().getInt("REQUEST_RESULT");
                switch (result) {
                    case 1:
                        // update the list item properties
                        updateImageOptions();
                        break;
                    case 2:
                        restartToSplash();

                        break;
                    case 3:
                        int mode = AppUtils.getIntPref(prefs, "playlist_sort_mode", SortMode.SORT_NONE.ordinal());
                        // The stored value is used as a SortMode ordinal and must be within
                        // SortMode.values(), otherwise this throws.
                        app.client.AppSettings.sortOrder = SortMode.values()[mode];
                        break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // the back key is handled by the fragment of the current tab
    	String tag = tabHost.getCurrentTabTag();
    	Fragment frag = getSupportFragmentManager().findFragmentByTag(tag);

        if (frag == null || !((TorleniaFragment) frag).handleBackPressed()) {
        	super.onBackPressed();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLargeScreen();

    	// if the view has not been created yet don't need to set the tabs
    	String tag = tabManager.getCurrentTag();
    	// startEnabled is false from onPause until the next onPostResume. In that case
    	// onResume restores the tab instead.
    	if (tag != null && startEnabled) {
    		// update the FragmentTabManager - used if a new tab must be created
    		// and to save the selected tab
    		tabManager.setCurrentTab(tag, true);
    	}
    	
        // pass any configuration change to the drawer toggles
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		//if restarting get the selected tab that can be used to
		// restore the tabs later
		if (savedInstanceState != null) {
            // setupTabs applies this once the tabs are built. It is null if no tab was selected
            // when the state was saved.
            pendingTabTag = savedInstanceState.getString("SELECTED_TAB_ID");
		}
        
        // initialize the library constants for icon sizes
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // These are 120, 250 and 200 dp converted to pixels and rounded. At densityDpi 480 they
        // come out as 360, 750 and 600.
        smallIconSize = (int) (metrics.densityDpi * 120f / 160f + 0.5);
        largeIconSize = (int) (metrics.densityDpi * 250f / 160f + 0.5);
        mediumIconSize = (int) (metrics.densityDpi * 200f / 160f + 0.5);

        // reduce the spacing on narrow screens
        if (metrics.widthPixels < 530) {
            cellSpacing = 3;
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(this);

        setContentView(R.layout.activity_main);

        // use the actionbar compatibility library
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        divider = findViewById(R.id.divider);
        //Set up the drawer toggles        
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        
        String[] drawerOptions = getResources().getStringArray(R.array.nav_drawer_items);
        // Set the adapter for the list view
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        drawerList.setAdapter(new DrawerAdapter(this, R.layout.drawer_listitem, drawerOptions));
        
        // Set the list's click listener
        drawerList.setOnItemClickListener(new DrawerItemClickListener(this));

        // ActionBarDrawerToggle ties together the proper interactions
        // between the navigation drawer and the action bar app icon.
        drawerToggle = new ActionBarDrawerToggle(
                this,  /* host Activity */
                drawerLayout,  /* DrawerLayout object */
                R.string.drawer_open,  /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
        );
        drawerLayout.addDrawerListener(drawerToggle);
        this.progressBar = (ProgressBar) findViewById(R.id.main_progressbar);

        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // The host must be set up before the tab manager is created and before any tab is added.
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        
        tabManager = new FragmentTabManager(this, tabHost, R.id.main_tab_content);
        
        rescanMessage = (LinearLayout) findViewById(R.id.main_rescan_msg);
        
        // the volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // update the list item properties for the image loader
        updateImageOptions();
        
        if (AbsRcpActivity.logDir != null && DebugLog.MODE_NONE == DebugLog.MODE_ALL) {
        	// warn the user that debug logging is active
        	String title = getString(R.string.prefs_debug_mode_waring) + AbsRcpActivity.logDir.getAbsolutePath();
        	Toast.makeText(getApplicationContext(), title, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the volume keys, so the device's own music volume is not
        // changed. Each press, key repeats included, steps the selected renderer's "Master" volume
        // once.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            notifyCurrentFragment(true);
            adjustMasterVolume(0);
            return true;
        } else if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
        	notifyCurrentFragment(true);
            adjustMasterVolume(1);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	// Key up is consumed too, matching the consumed key down, and passes false to the current
    	// fragment.
    	if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
    			||(keyCode == KeyEvent.KEYCODE_VOLUME_UP)) { 
            notifyCurrentFragment(false);
    		return true;
    	} else {
    		return super.onKeyUp(keyCode, event);
    	}
    }

    
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onPause() {
    	// ShutdownTask is started only while shutdown() has not yet set shuttingDown.
    	if (!shuttingDown) {
            Thread thread = new Thread(new ShutdownTask(this));
            thread.start();
    	}
    	// Cleared before super.onPause, so from here on setTabMode defers and
    	// onConfigurationChanged skips the tab update.
    	startEnabled = false;
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onPostResume() {
    	// From here on setTabMode rebuilds the tabs at once instead of deferring.
    	startEnabled = true;
    	super.onPostResume();
    }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
      return super.onPrepareOptionsMenu(menu);
  }

  @Override
    public void onResume() {
        super.onResume();
        
		if (tabsNeedRefresh) {
			// the tab mode changed while the activity was not started
			setupTabs();
			tabsNeedRefresh = false;
		}
		
    	String tag = tabManager.getCurrentTag();
    	if (tag != null) {
    		// update the FragmentTabManager - used if a new tab must be created
    		// and to save the selected tab
    		tabManager.setCurrentTab(tag, true);
    	} else {
        	// update the current selected media
        	RcpServiceBridge.getInstance().updateDeviceState();
    	}
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        
        // save the selected tab
		savedInstanceState.putString("SELECTED_TAB_ID", tabManager.getCurrentTag());
    }
    
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Only these keys trigger work here. Other preference changes are not acted on by this
        // listener.
        switch (key) {
            case "album_cover_size":
            case "image_cache_size":
                // update the list item properties
                updateImageOptions();
                break;
            case "cacheDidlNodes":
                // The current value is the fallback, so a missing key leaves caching unchanged.
                UpnpController.cacheEnabled = prefs.getBoolean(key, UpnpController.cacheEnabled);
                break;
            case "playlist_mode":
                UpnpRenderer.setGaplessModeIndex(AppUtils.getIntPref(prefs, "playlist_mode", GaplessMode.GAPLESS.ordinal()));
                break;
            case "upnp_search_time":
            case "torratix_renderer_sync_timeout":
                AppSettings.getInstance().loadNetworkSettings();
                break;
            case "keep_screen_on":
                boolean keepScreenOn = prefs.getBoolean("keep_screen_on", false);
                setKeepScreenOn(keepScreenOn);
                break;
        }
	}

	private void setKeepScreenOn(boolean keepScreenOn) {
        // request to keep screen on based on user preferences
        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
	
    final void setRescanMessageVisible(boolean visible) {
    	if (visible) {
    		rescanMessage.setVisibility(View.VISIBLE);
    	} else {
    		rescanMessage.setVisibility(View.GONE);
    	}
    }

    /**
     * Show full or partial tabs; if the activity is not started the tabs
     * are rebuilt on the next resume
     *  
     * @param mode the tab mode
     */
	public void setTabMode(int mode) {
    	if (mode == tabMode) {
    		return;
    	}
    	
    	tabMode = mode;
    	// Rebuilding is deferred outside the span between onPostResume and onPause. onResume
    	// rebuilds when the flag is set.
    	if (!startEnabled) {
    		tabsNeedRefresh = true;
    		return;
    	}
    	setupTabs();
    }

	public void notifyCurrentFragment(boolean isDown) {
        String tag = tabHost.getCurrentTabTag();
        // Every fragment shown in a tab must be an TorleniaFragment, otherwise this cast throws.
        TorleniaFragment frag = (TorleniaFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (frag != null && frag.isVisible()) {
            frag.setMuted(isDown);
        }
    }

    public void shutdown() {
        // Set first, so a pause during the shutdown does not start ShutdownTask again.
        shuttingDown = true;
        
    	// hide the tabs
        tabHost.setVisibility(View.INVISIBLE);

        // display an empty progressbar
		setProgressIndeterminate(true);
		
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("startup_server_udn", app.client.AppSettings.getDefaultUdn());
        AppUtils.savePreferences(editor);

    	// When the debug log dialog is shown, the service is not stopped here.
    	if (!showDebugLogDialog()) {
    		// now stop the service
    		runInBackground(false);
    	}
    }

    /**
     * Find the row height of an average list item
     * 
     * @return the list preferred item height
     */
    public float getListItemHeight() {
        TypedValue tv = new TypedValue();
        DisplayMetrics metrics = new DisplayMetrics();
        getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, tv, true);
        WindowManager wManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        if (wManager != null) {
            wManager.getDefaultDisplay().getMetrics(metrics);
        }

        // Converts the theme's listPreferredItemHeight to pixels using the display metrics.
        return TypedValue.complexToDimension(tv.data, metrics);
    }

    /**
     * Change the master volume of the selected renderer
     *
     * @param direction use 0 for down, any other value for up
     */
    public void adjustMasterVolume(int direction) {
    	// the "Master" channel is hard coded
    	UpnpRenderer mr = DeviceRegistry.getInstance().getSelectedAnyDevice();
    	if (mr == null) {
    		return;
    	}
        if (direction == 0) {
            mr.decreaseVolume("Master", true);
        } else {
            mr.increaseVolume("Master", true);
        }
    }

    /**
     * run the stop service task on a background thread
     */
    public void runInBackground(final boolean sendLog) {
    	// Each call starts a new thread, and the caller does not wait for it.
    	new Thread(new StopServiceTask(this, sendLog)).start();
    }

    public void setProgressIndeterminate(boolean indeterminate) {
    	progressBar.setIndeterminate(indeterminate);
    }

    public void handleMessage(Message msg) {
		AlertDialogHelper.getInstance().onMessage(this, msg);
	}

    private View createTabIndicator(TabWidget parent, String text, Drawable drawable) {
    	LayoutInflater inflater = LayoutInflater.from(this);
    	View root = inflater.inflate(R.layout.amm_tab_widget, parent, false);

    	TextView title = (TextView) root.findViewById(R.id.title);
    	ImageView image = (ImageView) root.findViewById(R.id.icon);
    	
    	boolean drawableNull = true; 
    	if (image.getVisibility() == View.GONE && !TextUtils.isEmpty(text)) {
    		drawableNull = false;
    	}
    	title.setText(text);
    	title.setVisibility(AbsRcpActivity.largeScreen ? View.VISIBLE : View.GONE);
    	
    	if (drawableNull && drawable != null) {
        	image.setImageDrawable(drawable);
        	image.setVisibility(View.VISIBLE);
    	}

    	image.setVisibility(AbsRcpActivity.largeScreen ? View.GONE : View.VISIBLE);
    	
    	return root;
    }
    
    
	/**
	 * Initializes ImageLoader with different placeholder images depending on the theme
	 */
	public static void initImageLoader(Context context, boolean darkTheme, boolean keepMemoryCache, int diskCacheSize) {
		int largeImageLoadError;
	    if (darkTheme) {
	        largeImageLoadError = R.drawable.ic_no_file_large;
	    } else {
	        largeImageLoadError = R.drawable.ic_no_file_large_light;
	    }
	    
	    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
        .resetViewBeforeLoading(true)
        .showImageOnLoading(R.drawable.ic_album_art_loading)
        .showImageForEmptyUri(largeImageLoadError)
        .showImageOnFail(largeImageLoadError)
        .cacheInMemory(false);

	    if (AbsRcpActivity.externalCacheDir != null && diskCacheSize != 0) {
	    	builder.cacheOnDisk(true);
	    }
	    RcpActivity.displayOptions = builder.build();
	    
		int smallImageLoadError;
	    if (darkTheme) {
	        smallImageLoadError = R.drawable.ic_no_file_small;
	    } else {
	        smallImageLoadError = R.drawable.ic_no_file_small_light;
	    }
	    DisplayImageOptions.Builder smallBuilder = new DisplayImageOptions.Builder()
	        .resetViewBeforeLoading(true)	
	        .showImageOnLoading(R.drawable.ic_album_art_loading) // resource or drawable
	        .showImageForEmptyUri(smallImageLoadError) // resource or drawable
	        .showImageOnFail(smallImageLoadError); // resource or drawable

	    if (keepMemoryCache) {
	    	smallBuilder.cacheInMemory(true);
	    }

	    if (AbsRcpActivity.externalCacheDir != null && diskCacheSize != 0) {
	    	smallBuilder.cacheOnDisk(true);
	    }
	    DisplayImageOptions smallOptions = smallBuilder.build();

	    // configure the image loader
        ImageLoaderConfiguration.Builder imageLoaderBuilder =  new ImageLoaderConfiguration.Builder(context)
	    .threadPoolSize(3)
	    .defaultDisplayImageOptions(smallOptions);

	    if (AbsRcpActivity.externalCacheDir != null && diskCacheSize != 0) {
		    imageLoaderBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		    // The preference is in megabytes, so the default 10 gives 10 * 1024 * 1024 = 10485760
		    // bytes. A size of zero, or no external cache directory, leaves disk caching off for
		    // both option sets.
		    imageLoaderBuilder.diskCacheSize(diskCacheSize * 1024 * 1024);
	    }
	    
	    // The library singleton ignores a second init while it is already initialized, so the old
	    // instance is destroyed first. Without this, a new cache size or new options would not
	    // take effect.
	    if (imageLoader != null) {
	    	imageLoader.destroy();
	    }
    	imageLoader = ImageLoader.getInstance();
	    ImageLoaderConfiguration config = imageLoaderBuilder .build();

	    // Initialize ImageLoader with configuration.
	    imageLoader.init(config);
	}
}
