/*
 * Follows help from two places and the licence page. The no-renderer dialog's help opens the
 * website in a web view, and closing that help searches again and finds a renderer started
 * meanwhile. The drawer then opens the help screen and the website as a view intent. Settings'
 * licence row opens the bundled English licence page. The steps run in order on the same main
 * screen.
 */
package de.torratix.rcp.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceActivity;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import de.torratix.rcp.android.R;
import de.torratix.rcp.android.UserSteps;
import de.torratix.rcp.stubs.AppHost;
import de.torratix.rcp.stubs.RendererStandIn;
import de.torratix.rcp.stubs.StandIns;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Help from the drawer and from the no-renderer dialog, the website link, the licence page. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @After
    public void tearDown() {
        StandIns.stopAll();
    }

    @Test
    public void helpOfTheNoRendererDialogRescansWhenClosedAndTheDrawerOpensHelpWebsiteAndSettingsTheLicence() throws Exception {
        AppHost.confineNetwork();
        ActivityController<? extends Activity> start = AppHost.launch();
        Activity main = start.get();
        // Waits up to 20 s for the start's dialog.
        AlertDialog dialog = (AlertDialog) UserSteps.awaitDialog(20000);
        // The neutral button opens the help.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppHost.idle(200);
        ActivityController<? extends Activity> help = AppHost.next(main, 2000);
        // The help screen loads the website into its web view.
        assertEquals("http://www.vendor.example",
                shadowOf((WebView) help.get().findViewById(R.id.wv_news)).getLastLoadedUrl());

        // meanwhile the user switches the renderer on; closing the help searches again
        RendererStandIn.start();
        // The help screen is closed with Back and then taken through the rest of its lifecycle by
        // hand.
        help.get().onBackPressed();
        help.pause().stop().destroy();
        // the search ends by selecting a renderer, the stand-in or the phone
        assertNotNull(AppHost.awaitRenderer(20000));

        // Drawer row 3 opens the help screen.
        UserSteps.drawer(main, 3);
        help = AppHost.next(main, 2000);
        assertTrue(help.get() instanceof HelpActivity);
        UserSteps.drawer(main, 4);
        // Row 4 starts an outside activity, so its intent is taken from the main screen's started
        // activities rather than through AppHost.next.
        Intent website = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals(Uri.parse("http://www.vendor.example"), website.getData());

        // the licence row of Settings opens the licence page
        PreferenceActivity settings = UserSteps.openSettings(start);
        ListView rows = settings.getListView();
        // Finds the licence row by comparing adapter items by identity with the licence
        // preference, and clicks it.
        for (int row = 0; row < rows.getAdapter().getCount(); row++) {
            if (rows.getAdapter().getItem(row) == settings.findPreference("license"))
                rows.performItemClick(null, row, row);
        }
        Activity licence = AppHost.next(settings, 2000).get();
        assertTrue(licence instanceof LicenseActivity);
        String url = shadowOf((WebView) licence.findViewById(R.id.wv_news)).getLastLoadedUrl();
        // The page is loaded from the app's assets.
        assertEquals("file:///android_asset/license_en.html", url);
        try (InputStream page = licence.getAssets().open("license_en.html")) {
            // The "\A" delimiter makes the scanner return the whole stream as one token.
            assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("<h1>Licence</h1>"));
        }
    }
}
