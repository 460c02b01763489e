/*
 * Drives the app's start on Robolectric in place of the Android system. launch() starts the
 * launcher activity, grants the phone permission and then follows each activity start through
 * next() and start(). start() creates and binds RcpService before the first activity that is not
 * the splash screen. The static service field carries that instance to deliverServiceIntents() and
 * stopService().
 */
package de.torratix.rcp.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;

import org.cybergarage.net.HostInterface;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.upnp.control.DeviceRegistry;
import de.torratix.rcp.android.RcpService;

/**
 * Stand-in for the Android system that hosts the app here, on Robolectric. It plays the system's
 * and the user's part of a start and nothing more: the launcher intent, the answer to the phone
 * permission prompt, starting the next activity an activity asks for, and creating, starting and
 * binding RcpService. The UPnP stack is confined to the loopback interface, where the stand-ins of
 * this folder answer.
 *
 * main() starts the app from its launcher activity, lets the service find the stand-ins (started
 * before with StandIns) and select a renderer, and prints what the main screen shows.
 */
public final class AppHost {

    /** The running RcpService, once an activity has asked for it. */
    public static ServiceController<RcpService> service;
    private static int startId = 1;

    private AppHost() {
    }

    /** Keeps the app's UPnP traffic on 127.0.0.1, as the stand-ins are there. */
    public static void confineNetwork() {
        HostInterface.USE_ONLY_IPV4_ADDR = true;
        HostInterface.setInterface("127.0.0.1");
    }

    /** Runs the main looper for the given time while the app's background threads work. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Starts the app as the launcher does and returns the activity the splash screen goes on to
     * (the main screen, or the news page when there is news). The phone permission is granted when
     * the splash screen asks for it.
     */
    public static ActivityController<? extends Activity> launch() {
        service = null;
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> splash = start(launcher);
        String[] asked = shadowOf(splash.get()).getLastRequestedPermission() == null ? null
                : shadowOf(splash.get()).getLastRequestedPermission().requestedPermissions;
        if (asked != null) {
            // Unlike Android, which shows a prompt and waits for the user to answer, this grants
            // the permission at once and reports the result with request code 0.
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            splash.get().onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        return next(splash.get(), 10000);
    }

    /** Waits for the activity that from starts next, and starts it. */
    public static ActivityController<? extends Activity> next(Activity from, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        Intent intent;
        // intents without a component are the system's own screens (the permission prompt)
        while ((intent = shadowOf(from).getNextStartedActivity()) == null || intent.getComponent() == null) {
            if (System.currentTimeMillis() > end)
                throw new IllegalStateException(from.getClass().getSimpleName() + " started no activity");
            idle(100);
        }
        return start(intent);
    }

    /** Starts the activity of an explicit intent, and RcpService first when it isn't running. */
    public static ActivityController<? extends Activity> start(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        if (service == null && !intent.getComponent().getClassName().endsWith("RcpSplashActivity")) {
            // what the system does for the activity's startForegroundService and bindService
            Intent serviceIntent = new Intent(app, RcpService.class);
            // Android calls onStartCommand again for every later startService; here later starts
            // reach the service only when deliverServiceIntents() is called.
            service = Robolectric.buildService(RcpService.class, serviceIntent).create().startCommand(0, 1);
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, RcpService.class), service.get().onBind(serviceIntent));
            // the system now lists it among the running services
            ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
            running.service = new ComponentName(app, RcpService.class);
            running.started = true;
            // Only RcpService is listed as running, whereas Android's list also holds the services
            // of other processes.
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                    .setServices(Collections.singletonList(running));
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Hands the intents the app started RcpService with since (those of the notification's actions,
     * say) to the running service, as the system does; the plain start the service was created for
     * is not handed over again. Returns how many were handed over.
     */
    public static int deliverServiceIntents() {
        Application app = RuntimeEnvironment.getApplication();
        Intent created = new Intent(app, RcpService.class);
        int delivered = 0;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service != null && !intent.filterEquals(created)
                    && RcpService.class.getName().equals(intent.getComponent().getClassName())) {
                // Start ids count on from 2, because the first start used 1; startId is never
                // reset, so it keeps rising across runs in the same JVM.
                service.withIntent(intent).startCommand(0, ++startId);
                delivered++;
            }
        }
        return delivered;
    }

    /** Stops the service as the system does after stopService. */
    public static void stopService() {
        if (service != null) {
            // The service is destroyed at once; Android would first keep it alive while activities
            // are still bound to it.
            service.destroy();
            service = null;
            shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                    .setServices(Collections.emptyList());
        }
    }

    /** Waits until a renderer is selected or the time is up; returns the selected one's name. */
    public static String awaitRenderer(long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (DeviceRegistry.getInstance().getSelectedAnyDevice() == null && System.currentTimeMillis() < end)
            idle(250);
        Object renderer = DeviceRegistry.getInstance().getSelectedAnyDevice();
        return renderer == null ? null : renderer.toString();
    }

    /**
     * Lets Android's MediaPlayer (a shadow here, nothing is played) take the server's track URLs as
     * data sources and "play" each for the track's length.
     */
    public static void registerTracks(MediaServerStandIn server) {
        for (AudioLibrary.Entry track : server.getLibrary().getAllTracks())
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.getResUrl(track)),
                    new ShadowMediaPlayer.MediaInfo((int) track.getDurationSeconds() * 1000, 0));
    }

    /** The visible views below root, one per line, indented by depth, with their texts. */
    public static String describe(View root) {
        StringBuilder out = new StringBuilder();
        describe(root, "", out);
        return out.toString();
    }

    private static void describe(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        out.append(indent).append(view.getClass().getSimpleName()).append(id).append(text).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                describe(group.getChildAt(i), indent + "  ", out);
        }
    }

    /** The start run, executed by Robolectric's runner. */
    @RunWith(RobolectricTestRunner.class)
    public static class StartRun {
        @Test
        public void run() {
            confineNetwork();
            Activity main = launch().get();
            if (main.findViewById(de.torratix.rcp.android.R.id.btn_close) != null) {
                // the news page: the user reads it and closes it
                main.findViewById(de.torratix.rcp.android.R.id.btn_close).performClick();
                main = next(main, 5000).get();
            }
            String renderer = awaitRenderer(30000);
            idle(2000);
            System.out.println("Renderer: " + renderer);
            TabWidget tabs = main.findViewById(android.R.id.tabs);
            StringBuilder names = new StringBuilder();
            for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
                TextView title = tabs.getChildTabViewAt(i).findViewById(de.torratix.rcp.android.R.id.title);
                names.append(i > 0 ? ", " : "").append(title != null ? title.getText()
                        : describe(tabs.getChildTabViewAt(i)).trim());
            }
            System.out.println("Tabs: " + names);
            System.out.println("Main screen:");
            System.out.print(describe(main.getWindow().getDecorView()));
        }
    }

    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartRun.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
