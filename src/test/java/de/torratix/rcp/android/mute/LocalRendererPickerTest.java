/*
 * Checks that the phone's own player, picked in the renderer picker, still shows its mute state
 * after another renderer is picked and the phone is picked again. A double tap on the volume knob
 * mutes, and the static VolumeController.muted flag is read after each pick.
 */
package de.torratix.rcp.android.mute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;

import app.upnp.control.DeviceRegistry;
import de.torratix.rcp.android.R;
import de.torratix.rcp.android.UserSteps;
import de.torratix.rcp.android.widget.VolumeController;
import de.torratix.rcp.stubs.AppHost;
import de.torratix.rcp.stubs.RendererStandIn;
import de.torratix.rcp.stubs.StandIns;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The phone as renderer picked in the renderer picker: its mute state shows after a new pick. */
@RunWith(RobolectricTestRunner.class)
public class LocalRendererPickerTest {

    @After
    public void tearDown() {
        StandIns.stopAll();
    }

    @Test
    public void localPlayerPickedAgainShowsItIsMuted() {
        RendererStandIn.start();
        AppHost.confineNetwork();
        Activity main = AppHost.launch().get();
        assertEquals("Stand-in Renderer", AppHost.awaitRenderer(15000));
        pickRenderer(main, "Acme aMM (robolectric)");
        assertTrue(DeviceRegistry.getInstance().getSelectedAnyDevice() instanceof UpnpPlayer);
        UserSteps.tab(main, "control");
        UserSteps.doubleTap(main.findViewById(R.id.volume_controller));
        assertTrue(VolumeController.muted);

        pickRenderer(main, "Stand-in Renderer");
        pickRenderer(main, "Acme aMM (robolectric)");
        assertTrue(VolumeController.muted);
    }

    /** Chooses the renderer in the picker of the drawer's "Choose renderer". */
    private static void pickRenderer(Activity main, String name) {
        // Drawer item 1 opens the renderer picker.
        UserSteps.drawer(main, 1);
        // the picker is the last dialog with a list (the battery question may come after it)
        android.app.AlertDialog picker = null;
        // Keeps the last AlertDialog that has a list view, skipping other dialogs shown after it.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof android.app.AlertDialog && ((android.app.AlertDialog) dialog).getListView() != null)
                picker = (android.app.AlertDialog) dialog;
        ListView list = picker.getListView();
        // Clicks the row whose label equals the name; with no match the picker's choice stays as
        // it was.
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i).toString().equals(name))
                list.performItemClick(list.getChildAt(i), i, i);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls up to 40 times 100 ms until the registry reports the named device selected, then
        // idles 1 s for the screen to follow.
        for (int i = 0; i < 40 && !DeviceRegistry.getInstance().getSelectedAnyDevice().toString().equals(name); i++)
            AppHost.idle(100);
        AppHost.idle(1000);
    }
}
