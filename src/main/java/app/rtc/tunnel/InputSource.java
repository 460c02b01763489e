/*
 * Kinds of input a channel can have.
 */
package app.rtc.tunnel;

public enum InputSource {
    DIGITAL, USB, ANALOG, PHONO, USER_SETTING, OTHER;

}
