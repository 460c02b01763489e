/*
 * Maps a command byte, written as "0x" plus two upper-case hex digits such as "0x4A", to a
 * readable command name for log output. The table is built once when the class loads and is then
 * wrapped read-only, and a lookup that misses returns fixed text instead of null. The tunnel's
 * send and receive loggers format the command byte of each frame into this key form before they
 * look it up.
 */
package app.rtc.tunnel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RtcCommandNames {
    /**
     * Filled once during class initialisation. It is declared as a raw Map, so every read needs a
     * cast to String.
     */
    private static final java.util.Map commandNames = buildCommandNames();

    /**
     * Fills a local HashMap and returns it read-only; the wrapper holds the only reference, so no
     * caller can change the table afterwards. Keys must match the loggers' format exactly:
     * upper-case hex with a leading zero. "0x4A" matches, while "0x4a" or "0x7" do not. Codes that
     * are absent, such as 0x0B to 0x0F between the entries, resolve to "Unknown Command".
     */
    private static Map buildCommandNames() {
        Map commandMap = new HashMap();
        commandMap.put("0x07", "RTC_GET_CHANNEL_DEF");
        commandMap.put("0x08", "RTC_SET_CHANNEL_DEF");
        commandMap.put("0x09", "RTC_COPY_CHANNEL_DEF");
        commandMap.put("0x0A", "RTC_SET_CHANNEL_SETTING_NUMBER");
        commandMap.put("0x10", "RTC_GET_GLOBAL_DEF");
        commandMap.put("0x11", "RTC_SET_GLOBAL_DEF");
        commandMap.put("0x12", "RTC_LOAD_SETTING");
        commandMap.put("0x13", "RTC_SAVE_SETTING");
        commandMap.put("0x14", "RTC_GET_SETTINGS_NAMES");
        commandMap.put("0x15", "RTC_SET_SETTINGS_NAMES");
        commandMap.put("0x16", "RTC_GET_NETPROFILE_PART1");
        commandMap.put("0x17", "RTC_GET_NETPROFILE_PART2");
        commandMap.put("0x18", "RTC_SET_NETPROFILE_PART1");
        commandMap.put("0x19", "RTC_SET_NETPROFILE_PART2");
        commandMap.put("0x20", "RTC_GET_POWER");
        commandMap.put("0x21", "RTC_SET_POWER");
        commandMap.put("0x22", "RTC_GET_INPUT");
        commandMap.put("0x23", "RTC_SET_INPUT");
        commandMap.put("0x24", "RTC_GET_VOLUME");
        commandMap.put("0x25", "RTC_SET_VOLUME");
        commandMap.put("0x26", "RTC_GET_MUTE");
        commandMap.put("0x27", "RTC_SET_MUTE");
        commandMap.put("0x28", "RTC_GET_REWIND");
        commandMap.put("0x29", "RTC_SET_REWIND");
        commandMap.put("0x30", "RTC_GET_FAST_FORWARD");
        commandMap.put("0x31", "RTC_SET_FAST_FORWARD");
        commandMap.put("0x32", "RTC_GET_MULTI_VOLUME");
        commandMap.put("0x33", "RTC_SET_MULTI_VOLUME");
        commandMap.put("0x34", "RTC_GET_BYPASS_MODE");
        commandMap.put("0x35", "RTC_SET_BYPASS_MODE");
        commandMap.put("0x36", "RTC_SET_BRALAVIO_LANGUAGE");
        commandMap.put("0x40", "RTC_GET_FM_PRESETS");
        commandMap.put("0x41", "RTC_SET_FM_PRESETS");
        commandMap.put("0x42", "RTC_LOAD_FM_PRESET");
        commandMap.put("0x43", "RTC_SAVE_FM_PRESET");
        commandMap.put("0x44", "RTC_GET_FM_FREQ");
        commandMap.put("0x45", "RTC_SET_FM_FREQ");
        commandMap.put("0x46", "RTC_SET_STATION_NAME");
        commandMap.put("0x47", "RTC_SET_RDS_TEXT");
        commandMap.put("0x48", "RTC_CMD_TUNE_DOWN");
        commandMap.put("0x49", "RTC_CMD_TUNE_UP");
        commandMap.put("0x4A", "RTC_CMD_SEARCH_NEXT");
        commandMap.put("0x4B", "RTC_CMD_SEARCH_PREV");
        commandMap.put("0x4C", "RTC_CMD_SET_FM_RSSI");
        commandMap.put("0x51", "RTC_CMD_SYNC_OK");
        commandMap.put("0x52", "RTC_CMD_VOL_DOWN");
        commandMap.put("0x53", "RTC_CMD_VOL_UP");
        commandMap.put("0x54", "RTC_CMD_MUTE");
        commandMap.put("0x55", "RTC_CMD_APPLY_NETPROFILE");
        commandMap.put("0x56", "RTC_CMD_MULTI_VOL_DOWN");
        commandMap.put("0x57", "RTC_CMD_MULTI_VOL_UP");
        commandMap.put("0x58", "RTC_CMD_ACKNOWLEDGE");
        commandMap.put("0x59", "RTC_CMD_BYEBYE");
        commandMap.put("0x5A", "RTC_SET_EQ");
        commandMap.put("0x5B", "RTC_CMD_PLAY");
        commandMap.put("0x5C", "RTC_CMD_STOP");
        commandMap.put("0x5D", "RTC_CMD_PREV");
        commandMap.put("0x5E", "RTC_CMD_NEXT");
        commandMap.put("0x60", "RTC_CMD_INIT_FIRMWARE_UPDATE");
        commandMap.put("0x61", "RTC_CMD_GET_DATA_BLOCK");
        commandMap.put("0x62", "RTC_CMD_SET_DATA_BLOCK");
        commandMap.put("0x63", "RTC_CMD_SET_CARMA_MODE");
        commandMap.put("0x64", "RTC_CMD_CARMA_ACKNOWLEDGE");
        commandMap.put("0x65", "RTC_CMD_INIT_NM_UPDATE");
        commandMap.put("0x66", "RTC_SEND_NM_UPDATE_SUCCESS");
        commandMap.put("0x6A", "RTC_CMD_CHECK_BL_VERSION");
        commandMap.put("0x6B", "RTC_SEND_BL_UPDATE_SUCCESS");
        commandMap.put("0x70", "RTC_CMD_REPORT_ERROR");
        commandMap.put("0x71", "RTC_GET_STATUS");
        commandMap.put("0x72", "RTC_SET_STATUS");
        commandMap.put("0x75", "RTC_GET_DEVICE_INFO");
        commandMap.put("0x76", "RTC_SET_DEVICE_INFO");
        commandMap.put("0x77", "RTC_GET_PING");
        commandMap.put("0x78", "RTC_SET_PING");
        commandMap.put("0x79", "RTC_CMD_TOGGLE_SERIAL");
        commandMap.put("0x80", "RTC_CMD_SYSTEM_DUMP");
        commandMap.put("0x81", "RTC_CMD_FORCE_RESYNC");
        commandMap.put("0x82", "RTC_CMD_SEND_MESSAGE");
        // A put or remove through the returned view throws UnsupportedOperationException, so the
        // shared static table stays as built here.
        return Collections.unmodifiableMap(commandMap);
    }

    /**
     * Matching is exact and case-sensitive. A null argument also falls through to "Unknown
     * Command", because HashMap accepts a null key and the read-only view passes the get straight
     * through, returning null.
     */
    public static String getCommandName(String cmd) {
        String name = (String) commandNames.get(cmd);
        if (name == null)
            return "Unknown Command";
        return name;
    }
}
