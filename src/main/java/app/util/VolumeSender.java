/*
 * Throttles volume step commands to the renderer that DeviceRegistry reports as selected. One
 * static enable flag and one static last-send timestamp are shared by every instance and thread.
 * sendStep picks increase or decrease from the direction and tells the renderer whether to really
 * send, based on a 100 ms window since the last real send. setEnabled clears the timestamp when
 * enabling, and when disabling it hands the message to the renderer's sendVolume.
 */
package app.util;

import app.player.upnp.UpnpRenderer;
import app.upnp.control.DeviceRegistry;

/**
 * Passes volume changes and messages to the device returned by DeviceRegistry.
 */
public class VolumeSender {
    private static volatile boolean enabled = false;
    /**
     * Shared by all instances, so steps from different VolumeSender objects fall into the same
     * throttle window.
     */
    private static volatile long lastSendTime = -1L;

    /**
     * The flag argument is not kept; instances hold no state of their own.
     */
    public VolumeSender(boolean flag) {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value, String message) {
        if (value) {
            // Resetting the timestamp to -1 guarantees that the next step is sent.
            lastSendTime = -1L;
            enabled = value;
        } else {
            enabled = false;
            // When disabling, the message goes to sendVolume, and nothing is sent if there is no
            // device.
            sendCurrentVolume(message);
        }

    }

    private static void sendCurrentVolume(String message) {
        UpnpRenderer renderer = DeviceRegistry.getInstance().getSelectedAnyDevice();
        if (renderer == null) {
            return;
        }

        renderer.sendVolume(message);
    }

    public void sendStep(int direction, String message) {
        this.sendStep(direction, message, false);
    }

    public void sendStep(int direction, String message, boolean force) {
        // The device is looked up on every call, so a change of selection takes effect with the
        // next step. Without a device nothing is sent and the timestamp stays as it was.
        UpnpRenderer renderer = DeviceRegistry.getInstance().getSelectedAnyDevice();
        if (renderer == null) {
            return;
        }

        // throttle: only send again once more than 100 ms have passed, unless forced
        boolean send;
        // Within the throttle window the command is still passed on, only with send set to false.
        if (!force && System.currentTimeMillis() - lastSendTime <= 100L) {
            // Example: with the last send at 1000 ms, a call at 1100 ms gives a difference of 100,
            // which is not more than 100, so send stays false; a call at 1101 ms sends.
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
            lastSendTime = System.currentTimeMillis();
        }

    }
}
