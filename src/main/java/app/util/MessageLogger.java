package app.util;

import app.player.upnp.UpnpRenderer;
import app.upnp.control.DeviceRegistry;

/**
 * Passes volume changes and messages to the device returned by DeviceRegistry.
 */
public class MessageLogger {
    private static volatile boolean enabled = false;
    private static volatile long lastLogTime = -1L;

    public MessageLogger(boolean flag) {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value, String message) {
        if (value) {
            // Resetting the timestamp to -1 guarantees that the next log call sends.
            lastLogTime = -1L;
            enabled = value;
        } else {
            enabled = false;
            // When disabling, the message goes to sendVolume, and nothing is sent if there is no
            // device.
            logMessage(message);
        }

    }

    private static void logMessage(String message) {
        UpnpRenderer renderer = DeviceRegistry.getInstance().getSelectedAnyDevice();
        if (renderer == null) {
            return;
        }

        renderer.sendVolume(message);
    }

    public void log(int direction, String message) {
        this.log(direction, message, false);
    }

    public void log(int direction, String message, boolean force) {
        UpnpRenderer renderer = DeviceRegistry.getInstance().getSelectedAnyDevice();
        if (renderer == null) {
            return;
        }

        // throttle: only send again once more than 100 ms have passed, unless forced
        boolean send;
        // Within the throttle window the command is still passed on, only with send set to false.
        if (!force && System.currentTimeMillis() - lastLogTime <= 100L) {
            send = false;
        } else {
            send = true;
        }

        // A direction of 0 decreases the volume, and any other value increases it.
        if (direction == 0) {
            renderer.decreaseVolume(message, send);
        } else {
            renderer.increaseVolume(message, send);
        }

        // The timestamp advances only on sends, so throttled calls don't extend the window.
        if (send) {
            lastLogTime = System.currentTimeMillis();
        }

    }
}
