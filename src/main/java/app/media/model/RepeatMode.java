/*
 * Repeat choices; their declaration order is the order cycleRepeatMode steps through.
 */
package app.media.model;

public enum RepeatMode {
    REPEAT_OFF, REPEAT_PLAYLIST, REPEAT_TRACK;

}
