/*
 * Settings screen built from R.xml.preferences. onCreate applies the theme, loads the XML and
 * fills in defaults without overwriting existing values. It then removes trial-only entries and
 * walks the preference tree. The walk prunes entries, wires the cache-clear action and sets each
 * leaf's summary. While the screen is resumed, every preference change refreshes that summary and
 * records a result code. The back handler returns that code to the caller.
 */
package de.torratix.rcp.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import de.torratix.rcp.android.R;
import de.torratix.rcp.android.RcpService;
import de.torratix.rcp.android.mute.AppUtils;

@SuppressWarnings("deprecation")
public class RcpPreferencesActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener {

    /**
     * -1 means no change needs handling. Each change overwrites the code, so the last one wins:
     * debug_mode (2) then playlist_sort_mode (3) leaves 3.
     */
    int resultCode = -1;

    /**
     * Depth-first walk. Screens get their key-based changes and then recurse, categories only
     * recurse, and any other preference gets its summary set.
     */
    private void setupPreferenceTree(Preference pref) {
        if (pref instanceof PreferenceScreen) {
            final PreferenceScreen screen = (PreferenceScreen) pref;
            final String screenKey = screen.getKey();

            if (screenKey != null) {
                // Hide news option if NOT in trial mode
                if (!AbsRcpActivity.trialMode) {
                    if (screenKey.equals("advanced")) {
                        final Preference prefNews = screen.findPreference("show_torratix_news");
                        screen.removePreference(prefNews);
                    }
                }
            }

            // Phone permission not granted, so hide "mute by calls" option
            if (screenKey != null) {
                if (screenKey.equals("designCat")) {
                    // This flag comes from RcpSplashActivity's permission result, so a denied
                    // phone permission removes the mute-by-call category.
                    if (!RcpService.isServiceActive()) {
                        final Preference prefMuteCal = findPreference("prefsMuteByCallCategory");
                        screen.removePreference(prefMuteCal);
                    }
                }
            }

            // Image cache clearance
            if (screenKey != null) {
                if (screenKey.equals("advanced")) {
                    final Preference imageClear = screen.findPreference("clearImageCache");
                    // The "advanced" screen must contain clearImageCache; a missing key makes
                    // findPreference return null and this call throw.
                    imageClear.setOnPreferenceClickListener(new ClearCachePreferenceListener(this));
                }
            }

            // Children are counted after the removals above, so removed entries are never visited.
            for (int i = 0; i < screen.getPreferenceCount(); i++) {
                final Preference subpref = screen.getPreference(i);
                setupPreferenceTree(subpref);
            }
        } else if (pref instanceof PreferenceCategory) {
            final PreferenceCategory category = (PreferenceCategory) pref;
            for (int i = 0; i < category.getPreferenceCount(); i++) {
                final Preference subpref = category.getPreference(i);
                setupPreferenceTree(subpref);
            }
        } else {
            // Not a category or a screen. Just an ordinary preference
            updateSummary(pref);
        }
    }

    @Override
    public void onBackPressed() {
        final Intent intent = getIntent();
        // The result is always RESULT_OK; the REQUEST_RESULT extra is added only when a relevant
        // setting changed.
        setResult(RESULT_OK, intent);
        if (resultCode > -1) {
            intent.putExtra("REQUEST_RESULT", resultCode);
        }
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(RcpPreferencesActivity.this);
        // Apply the theme before super.onCreate(...) is called
        AppUtils.applyTheme(this, prefs);
        super.onCreate(savedInstanceState);
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preferences);
        // Set default values, but don't overwrite existing preferences
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        // Hide full version preference, if not in trial mode
        if (!AbsRcpActivity.trialMode) {
            final Preference freeVersionPref = findPreference("full_version");
            // Runs before the tree walk, so the removed entry is never visited.
            getPreferenceScreen().removePreference(freeVersionPref);
        }

        // Setup the preference tree
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            final Preference pref = getPreferenceScreen().getPreference(i);
            setupPreferenceTree(pref);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Changes are tracked only between onResume and onPause, matching the registration there.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen, final Preference preference) {
        final boolean retVal = super.onPreferenceTreeClick(preferenceScreen, preference);

        // Give nested preference screens the activity's background on old versions
        if ((preference != null) && (Build.VERSION.SDK_INT < 14)) {
            if (preference instanceof PreferenceScreen) {
                final PreferenceScreen ps = (PreferenceScreen) preference;
                if (ps.getDialog() != null) {
                    ps.getDialog().getWindow().getDecorView()
                            .setBackgroundDrawable(
                                    getWindow().getDecorView().getBackground().getConstantState().newDrawable());
                }
            }
        }

        return retVal;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Register our preference listener
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPrefs, final String key) {
        // A key not shown on screen gives null here; updateSummary ignores it, because instanceof
        // is false for null.
        updateSummary(findPreference(key));

        // debug_mode and app_design give 2, the network and image cache keys give 1, and
        // playlist_sort_mode gives 3. Other keys leave the code unchanged.
        if (key.equals("debug_mode")) {
            resultCode = 2; // Logging has been switched
        } else if (key.equals("app_design")) {
            resultCode = 2;
        } else if (key.equals("upnp_ip_address_mode")
                || key.equals("image_memory_cache")
                || key.equals("image_cache_size")) {
            resultCode = 1;
        } else if (key.equals("playlist_sort_mode")) {
            resultCode = 3; // Sort mode
        }
    }

    private void updateSummary(final Preference preference) {
        // A list shows the label of its chosen entry, and a text field shows its current text.
        // Other preference types keep their summary.
        if (preference instanceof ListPreference) {
            final ListPreference listPref = (ListPreference) preference;
            preference.setSummary(listPref.getEntry());
        }
        if (preference instanceof EditTextPreference) {
            final EditTextPreference editTextPref = (EditTextPreference) preference;
            preference.setSummary(editTextPref.getText());
        }
    }
}
