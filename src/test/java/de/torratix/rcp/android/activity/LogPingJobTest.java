package de.torratix.rcp.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import de.torratix.rcp.android.R;
import de.torratix.rcp.android.RcpService;
import de.torratix.rcp.android.WebJobsRun;
import de.torratix.rcp.stubs.AppHost;
import de.torratix.rcp.stubs.LogPingStandIn;
import de.torratix.rcp.stubs.WebStandIns;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogPingJobTest {

    @After
    public void stop() {
        WebJobsRun.stopStandIns();
    }

    @Test
    public void quitWithTheAmplifierSelectedSendsItsMacAndTorleniaLoginStates() {
        // The old news date takes the start straight to the main screen, as NewsJobTest shows.
        WebStandIns web = WebJobsRun.startStandIns("20000101");
        RcpActivity main = WebJobsRun.launchWithAmplifier();

        ListView drawer = main.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getChildAt(5), 5, 5); // Quit
        // Polls up to 10 s for the first ping.
        long end = System.currentTimeMillis() + 10000;
        while (web.getLogPing().getPings().isEmpty() && System.currentTimeMillis() < end)
            AppHost.idle(200);

        LogPingStandIn.Ping ping = web.getLogPing().getPings().get(0);
        // The MAC the ping carries, without separators.
        assertEquals("001122334455", ping.mac);
        // one service needs a login, the other is open
        assertEquals(web.getTorlenia().getLoginStates("001122334455"), ping.log);
        assertEquals("01", ping.log);
        // Gives the quit time to stop the service.
        AppHost.idle(500);
        assertEquals(RcpService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }
}
