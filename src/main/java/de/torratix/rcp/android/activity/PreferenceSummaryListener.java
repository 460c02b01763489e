package de.torratix.rcp.android.activity;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.RingtonePreference;
import android.text.TextUtils;

/**
 * A preference value change listener that updates the preference's summary
 * to reflect its new value.
 */
final class PreferenceSummaryListener implements Preference.OnPreferenceChangeListener {
     /**
      * Always returns true, so every new value is stored. This listener only updates the summary.
      */
     @Override
     public boolean onPreferenceChange(Preference preference, Object value) {
         // value must not be null, since toString is called on it directly.
         String stringValue = value.toString();

         // List preferences show the entry label, ringtone preferences the ringtone title, and
         // others the raw string. An empty ringtone value leaves the summary as it was.
         if (preference instanceof ListPreference) {
             // For list preferences, look up the correct display value in
             // the preference's 'entries' list.
             ListPreference listPreference = (ListPreference) preference;
             // findIndexOfValue gives -1 for a value not among the entry values. That leaves the
             // summary empty.
             int index = listPreference.findIndexOfValue(stringValue);

             // Set the summary to reflect the new value.
             preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);

         } else if (preference instanceof RingtonePreference) {
             // For ringtone preferences, look up the correct display value
             // using RingtoneManager.
             if (TextUtils.isEmpty(stringValue)) {
                 // Empty values correspond to 'silent' (no ringtone).

             } else {
                 Ringtone ringtone = RingtoneManager.getRingtone(
                         preference.getContext(), Uri.parse(stringValue));

                 if (ringtone == null) {
                     // Clear the summary if there was a lookup error.
                     preference.setSummary(null);
                 } else {
                     // Set the summary to reflect the new ringtone display
                     // name.
                     String name = ringtone.getTitle(preference.getContext());
                     preference.setSummary(name);
                 }
             }

         } else {
             // For all other preferences, set the summary to the value's
             // simple string representation.
             preference.setSummary(stringValue);
         }
         return true;
     }
 }
