package de.torratix.rcp.android.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.torratix.rcp.android.R;
import de.torratix.rcp.android.RcpService;
import de.torratix.rcp.android.mute.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RcpSplashActivity extends Activity {

    SharedPreferences prefs;

    int lastNewsfeedDate;

    /**
     * Every path through onStart ends here, whether or not the phone permission was granted.
     */
    private void startNewsTask() {
        new NewsCheckTask(this).execute();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // A missing start_count defaults to 1, so it counts as a first launch. The light design is
        // stored before the theme is applied.
        if (AppUtils.getIntPref(prefs, "start_count", 1) == 1) {
            // We are on our first launch, thus set up the default design.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("app_design", "torratix_light");
            AppUtils.savePreferences(editor);
        }

        // Apply the theme for the splash screen
        AppUtils.applyTheme(this, prefs);

        // -1 marks a value that was never stored.
        lastNewsfeedDate = AppUtils.getIntPref(prefs,
                "last_newsfeed_date",
                -1);

        if (lastNewsfeedDate == -1) {
            final Date newsfeedDate = new Date();
            // Locale.US pins ASCII digits, so the eight-digit yyyyMMdd text parses as an int.
            // Later dates give larger numbers.
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
            final String date = sdf.format(newsfeedDate);

            try {
                // First start of the app, update date.
                lastNewsfeedDate = Integer.parseInt(date);
            } catch (final NumberFormatException e) {
                // Fall back to 01 August 2012.
                lastNewsfeedDate = 20120801;
            }

            final SharedPreferences.Editor editor = prefs.edit();
            // The formatted text is stored even when parsing failed and the fallback was used.
            editor.putString("last_newsfeed_date", date);

            AppUtils.savePreferences(editor);
        }

        setContentView(R.layout.activity_start);
    }

    /**
     * Handles permission result.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions,
                                           final int[] grantResults) {
        // Only READ_PHONE_STATE is ever requested, so index 0 is that permission.
        if (grantResults.length > 0) {
            // The result is only recorded in RcpService. The news task starts either way.
            RcpService.setServiceActive(grantResults[0] == PackageManager.PERMISSION_GRANTED);
        } else {
            // If request is cancelled, the result arrays are empty: assume no permission granted.
            RcpService.setServiceActive(false);
        }
        // Go on, permission granted or not
        startNewsTask();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Below API 23 permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < 23) {
            startNewsTask();
        } else {
            // Check permission for Android 6 and newer
            checkPhonePermission();
        }

    }

    /**
     * Checks phone permissions for Android versions >= 6
     */
    private void checkPhonePermission() {
        // Check if the READ_PHONE_STATE permission is already available.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not available. Request it.
            requestPhonePermission();
        } else {
            // Permission is available. Start app
            startNewsTask();
        }
    }

    /**
     * Compares only the width, in dp (the pixels of Display.getSize over the density), against 600.
     */
    final boolean isTabletLayout() {
        final Display display = getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        if (size.x / getResources().getDisplayMetrics().density >= 600) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requests the Read Phone State permission.
     * If an additional rationale should be displayed, a dialog with that
     * information is shown first.
     */
    private void requestPhonePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_PHONE_STATE)) {
            // Provide an additional rationale to the user. This is called if the
            // user denied the permission request before. In this case, just inform
            // the user for what permission is needed.

            AlertDialog alert = new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.permission_read_phone_state))
                    .setPositiveButton(R.string.alert_dialog_ok, new PhoneStatePermissionListener(this))
                    .create();

            // The dialog cannot be dismissed by touch or back, so the only way on is the OK button
            // and its listener.
            alert.setCanceledOnTouchOutside(false);
            alert.setCancelable(false);
            alert.show();
        } else {
            // Request the permission. The result is handled in the Activity's
            // onRequestPermissionsResult()-method.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                    0);
        }
    }
}
