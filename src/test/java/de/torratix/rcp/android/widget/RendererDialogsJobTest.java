/*
 * With nothing on the network, walks through the dialogs for no renderer, no media server and a
 * network error, pressing each button and checking where it leads. dialogText reads the latest
 * dialog's platform message only while that dialog is showing, so shows turns false once a dialog
 * is dismissed. press checks the button's label against the app's string resource before clicking
 * it.
 */
package de.torratix.rcp.android.widget;

import static de.torratix.rcp.android.RendererJobSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.upnp.control.DeviceRegistry;
import de.torratix.rcp.android.R;
import de.torratix.rcp.android.RendererJobSupport;
import de.torratix.rcp.android.activity.HelpActivity;
import de.torratix.rcp.android.activity.RcpActivity;
import de.torratix.rcp.stubs.AppHost;

@RunWith(RobolectricTestRunner.class)
public class RendererDialogsJobTest {

    /** The local player's UDN. */
    private static final String LOCAL_PLAYER = "rcpid:5F9EC1B3-ED59-79BB-4532-0011F68C9B36";

    @After
    public void stopStandIns() {
        RendererJobSupport.stopStandIns();
    }

    /** The text of the dialog on screen, or null. */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown yet or the latest one has been dismissed.
        if (dialog == null || !dialog.isShowing())
            return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    private static boolean shows(String text) {
        // Called on the expected text, so a null dialogText gives false.
        return text.equals(dialogText());
    }

    /** Presses a button of the dialog on screen and checks its label. */
    private static void press(int which, String label) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(label, dialog.getButton(which).getText().toString());
        dialog.getButton(which).performClick();
        // The 300 ms idle lets the dismissal and whatever the button starts get under way.
        AppHost.idle(300);
    }

    @Test
    public void noRendererNoServerAndNetworkErrorDialogsOfferTheirWaysOut() throws Exception {
        // nothing on the network
        AppHost.confineNetwork();
        RcpActivity main = (RcpActivity) AppHost.launch().get();
        View searching = main.findViewById(R.id.main_rescan_msg);
        String noRenderer = "No media renderer found";
        // Up to 20 s for the search to give up and show the dialog.
        assertTrue(await(() -> shows(noRenderer), 20000));

        // Rescan searches again and finds nothing again
        press(DialogInterface.BUTTON_POSITIVE, main.getString(R.string.alert_dialog_rescan));
        assertTrue(await(() -> searching.getVisibility() == View.VISIBLE, 5000));
        // The dialog comes back and the search message is gone only when the second search has
        // ended.
        assertTrue(await(() -> shows(noRenderer) && searching.getVisibility() == View.GONE, 20000));

        // Help opens the help page, which searches again when it is closed
        press(DialogInterface.BUTTON_NEUTRAL, main.getString(R.string.prefs_help));
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // The help activity is run through to its destruction; its closing starts the search that
        // shows the dialog again.
        AppHost.start(help).pause().stop().destroy();
        assertTrue(await(() -> shows(noRenderer), 20000));

        // Back does not take the dialog away unanswered; Local player selects the phone itself
        ShadowDialog.getLatestDialog().onBackPressed();
        AppHost.idle(300);
        assertTrue(shows(noRenderer));
        press(DialogInterface.BUTTON_NEGATIVE, main.getString(R.string.alert_dialog_local_renderer));
        // The local player is recognised by its UDN in the registry.
        assertTrue(await(() -> LOCAL_PLAYER.equals(DeviceRegistry.getInstance().getSelectedUdn()), 10000));

        // the library's only entry tells that there is no media server; Cancel closes that
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("library");
        AppHost.idle(500);
        AbsListView library = main.findViewById(R.id.library_abslistview);
        // With no server, the library's only row opens the no-server dialog.
        RendererJobSupport.tapRow(library, 0);
        String noServer = "No media server found";
        assertTrue(await(() -> shows(noServer), 5000));
        press(DialogInterface.BUTTON_NEGATIVE, main.getString(R.string.alert_dialog_cancel));
        assertFalse(shows(noServer));

        // a command that cannot be sent offers a new search
        RcpServiceBridge.getInstance().onNetworkError();
        String network = "The command could not be sent. Please check the network connection.";
        assertTrue(await(() -> shows(network), 5000));
        press(DialogInterface.BUTTON_POSITIVE, main.getString(R.string.alert_dialog_rescan));
        assertTrue(await(() -> searching.getVisibility() == View.VISIBLE, 5000));
        // Rescan dismisses the network error dialog.
        assertFalse(shows(network));
    }
}
