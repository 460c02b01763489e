package de.torratix.rcp.android.playback;

import static de.torratix.rcp.android.RendererJobSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.upnp.control.DeviceRegistry;
import de.torratix.rcp.android.R;
import de.torratix.rcp.android.RendererJobSupport;
import de.torratix.rcp.android.activity.RcpActivity;
import de.torratix.rcp.stubs.AppHost;
import de.torratix.rcp.stubs.RendererStandIn;

@RunWith(RobolectricTestRunner.class)
public class RendererPickJobTest {

    /** The local player's UDN. */
    private static final String LOCAL_PLAYER = "rcpid:5F9EC1B3-ED59-79BB-4532-0011F68C9B36";

    @After
    public void stopStandIns() {
        RendererJobSupport.stopStandIns();
    }

    private static String selected() {
        return DeviceRegistry.getInstance().getSelectedUdn();
    }

    @Test
    public void searchSelectsTheDefaultRendererAndThePickerAndCheckItemChangeIt() throws Exception {
        RendererJobSupport.startStandIns();
        // an earlier session made the local player the default renderer
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Written before launch so the first search finds this UDN as the default.
        prefs.edit().putString("DefaultUDN", LOCAL_PLAYER).commit();
        RcpActivity main = RendererJobSupport.launch();
        assertEquals(LOCAL_PLAYER, selected());

        // the picker lists the stand-in renderer and the local player, the selected one checked
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Drawer item 1 opens the picker; item 0 starts a rescan.
        shadowOf(drawer).performItemClick(1);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = picker.getListView();
        assertEquals(2, choices.getCount());
        assertEquals(RendererStandIn.DEFAULT_FRIENDLY_NAME, choices.getItemAtPosition(0).toString());
        // Position 1 is the local player, checked because it is the one selected.
        assertEquals(1, choices.getCheckedItemPosition());
        shadowOf(choices).performItemClick(0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> RendererStandIn.DEFAULT_UDN.equals(selected()), 10000));

        // the control tab's check item makes it the default renderer, and unchecking drops that
        assertTrue(await(() -> !shadowOf(main).getOptionsMenu().findItem(R.id.action_check).isChecked(), 5000));
        MenuItem check = shadowOf(main).getOptionsMenu().findItem(R.id.action_check);
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, check);
        assertTrue(check.isChecked());
        assertEquals(RendererStandIn.DEFAULT_UDN, prefs.getString("DefaultUDN", null));
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, check);
        assertFalse(prefs.contains("DefaultUDN"));

        // rescan from the drawer: a search runs, the renderer stays selected
        View searching = main.findViewById(R.id.main_rescan_msg);
        shadowOf(drawer).performItemClick(0);
        // The search message must show and then go within 20 s.
        assertTrue(await(() -> searching.getVisibility() == View.VISIBLE, 5000));
        assertTrue(await(() -> searching.getVisibility() == View.GONE, 20000));
        assertTrue(await(() -> RendererStandIn.DEFAULT_UDN.equals(selected()), 10000));
    }
}
