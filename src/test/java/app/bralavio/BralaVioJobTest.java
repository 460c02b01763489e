/*
 * Robolectric tests of the internet-radio source. The app runs against services started by
 * WebJobsRun, and the tests check three things: a failed login asks for a token but for no page,
 * the failure dialog is shown, and a directory entry in a station list yields a single item. The
 * services are stopped after every test, so each test starts them again.
 */
package app.bralavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.AbsListView;
import android.widget.TextView;

import app.localization.Messages;
import app.media.model.MediaContainer;

import de.torratix.rcp.android.WebJobsRun;
import de.torratix.rcp.android.activity.RcpActivity;
import de.torratix.rcp.stubs.AppHost;
import de.torratix.rcp.stubs.BralaVioStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BralaVioJobTest {

    @After
    public void stop() {
        // Runs after each test, whether it passed or failed.
        WebJobsRun.stopStandIns();
    }

    @Test
    public void radioEntryWithAnAmplifierSelected() {
        BralaVioStandIn radio = WebJobsRun.startStandIns("20000101").getBralaVio();
        RcpActivity main = WebJobsRun.launchWithAmplifier();
        AbsListView list = WebJobsRun.library(main);
        // Waits up to 5000 ms for the row labelled "Internet radio" and returns its position in
        // the list.
        int entry = WebJobsRun.awaitRow(list, "Internet radio", 5000);
        assertTrue(list.getItemAtPosition(entry) instanceof BralaVioService);

        WebJobsRun.tap(list, entry);
        // Idles the app 250 ms at a time, for at most 60 rounds or 15 s, and stops as soon as the
        // failure dialog is found.
        for (int i = 0; i < 60 && !told(); i++)
            AppHost.idle(250);

        // the key is only a placeholder: the login cannot work out the mac, so no page is asked for
        // (before, every page went out with mac=null) and the user is told
        assertTrue(radio.getTokens().size() > 0);
        // No request carrying a mac reached the service.
        assertEquals(0, radio.getMacs().size());
        assertTrue(told());
    }

    /** Whether a shown dialog tells that the login failed; the battery prompt of the first selection may come after it. */
    private static boolean told() {
        boolean told = false;
        // Checks every dialog shown so far, not only the latest, and skips dialogs without a
        // message view before the cast to TextView.
        for (Dialog shown : ShadowDialog.getShownDialogs())
            told |= shown.findViewById(android.R.id.message) != null && Messages.translate("LIBRARY_BROWSER_BRALAVIO_FAILED")
                    .equals(((TextView) shown.findViewById(android.R.id.message)).getText().toString());
        return told;
    }

    @Test
    public void aLoginAsksForOneToken() {
        BralaVioStandIn radio = WebJobsRun.startStandIns("20000101").getBralaVio();
        // the placeholder key lets the login fail, as above; the token is still asked for once
        assertNull(new BralaVioService().buildBaseUrl("http://torratix.bralavio.com/setupapp/torratix/asp/BrowseXML/loginXML.asp?"));
        // The service recorded exactly one token request for the whole login.
        assertEquals(1, radio.getTokens().size());
    }

    @Test
    public void folderIsListedOnce() {
        MediaContainer page = new MediaContainer();
        // A list holding a single Dir item and nothing else.
        StationListParser.getInstance().parseResponse(page, "<ListOfItems><ItemCount>1</ItemCount><Item><ItemType>Dir"
                + "</ItemType><Title>All stations</Title><UrlDir>http://127.0.0.1:9000/all?</UrlDir></Item></ListOfItems>");
        // before, the folder came a second time as a track without stream, a row that played nothing
        assertEquals(1, page.getItemCount());
    }
}
