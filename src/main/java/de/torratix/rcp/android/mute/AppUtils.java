/*
 * Static helpers, reached through a single-constant enum: recursive file deletion, reading an int
 * kept as a string preference, reading and setting the light or dark theme, and saving preference
 * edits. getIntPref relies on savePreferences to write back the default when the stored value has
 * the wrong type.
 */
package de.torratix.rcp.android.mute;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.TypedValue;

import de.torratix.rcp.android.R;

import java.io.File;

public enum AppUtils {
    INSTANCE;

    /**
     * Deletes depth first, and child directories are always removed; with deleteDirectory false
     * only the top level survives, emptied. success is ANDed with each result, so one failed
     * delete gives false while the rest are still attempted. A path that does not exist returns
     * true.
     */
    public static boolean deleteRecursive(File tmpFile, boolean deleteDirectory) {
        boolean success = true;
        if (tmpFile.exists()) {
            File[] files = tmpFile.listFiles();
            if (files != null) {
                for (File child : files) {
                    success &= child.isDirectory() ? deleteRecursive(child, true) : child.delete();
                }
            }
            if (deleteDirectory) {
                success &= tmpFile.delete();
            }
        }

        return success;
    }

    /**
     * Ints are stored as strings. Example: "12" gives 12, "abc" keeps def, and a missing key
     * returns def without reading. A value stored under another type makes getString throw
     * ClassCastException, and the key is then overwritten with def as a string.
     */
    public static int getIntPref(SharedPreferences prefs, String key, int def) {
        if (prefs.contains(key)) {
            try {
                String pref = prefs.getString(key, String.valueOf(def));
                def = Integer.parseInt(pref);
            } catch (NumberFormatException ignored) {

            } catch (ClassCastException cce) {
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putString(key, String.valueOf(def));
                savePreferences(prefsEditor);
            }
        }

        return def;
    }

    public static boolean isLightTheme(Context context) {
        TypedValue tv = new TypedValue();
        boolean found = context.getTheme().resolveAttribute(R.attr.isLightTheme, tv, true);

        // A resolved attribute with non-zero data counts as light; an attribute that does not
        // resolve counts as dark.
        return found && tv.data != 0;
    }

    public static void applyTheme(Context context, SharedPreferences prefs) {
        String theme = prefs.getString("app_design", "torratix_dark");
        // Any stored value other than "torratix_dark" selects the light theme.
        if (theme.equals("torratix_dark")) {
            context.setTheme(R.style.AppTheme);
        } else {
            context.setTheme(R.style.AppTheme_Light);
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void savePreferences(SharedPreferences.Editor edit) {
        // apply writes to disk asynchronously and exists only from API 9; older systems fall back
        // to the blocking commit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            edit.apply();
        } else {
            edit.commit();
        }
    }

}
