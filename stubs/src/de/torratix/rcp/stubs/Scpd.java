package de.torratix.rcp.stubs;

/**
 * Builds the SCPD text of the UPnP stand-ins' services (arguments and state variables). Stands in
 * for nothing itself.
 */
final class Scpd {

    private Scpd() {
    }

    static String in(String name, String variable) {
        return argument(name, "in", variable);
    }

    static String out(String name, String variable) {
        return argument(name, "out", variable);
    }

    private static String argument(String name, String direction, String variable) {
        return "<argument><name>" + name + "</name><direction>" + direction
                + "</direction><relatedStateVariable>" + variable + "</relatedStateVariable></argument>";
    }

    static String action(String name, String... arguments) {
        StringBuilder out = new StringBuilder("<action><name>").append(name).append("</name><argumentList>");
        for (String argument : arguments) {
            out.append(argument);
        }
        return out.append("</argumentList></action>").toString();
    }

    /** A state variable that is not evented, with an optional list of allowed values. */
    static String variable(String name, String type, String... allowed) {
        StringBuilder out = new StringBuilder("<stateVariable sendEvents=\"no\"><name>").append(name)
                .append("</name><dataType>").append(type).append("</dataType>");
        if (allowed.length > 0) {
            out.append("<allowedValueList>");
            for (String value : allowed) {
                out.append("<allowedValue>").append(value).append("</allowedValue>");
            }
            out.append("</allowedValueList>");
        }
        return out.append("</stateVariable>").toString();
    }

    /** A state variable that is not evented, with an allowed integer range. */
    static String range(String name, String type, int minimum, int maximum, int step) {
        return "<stateVariable sendEvents=\"no\"><name>" + name + "</name><dataType>" + type
                + "</dataType><allowedValueRange><minimum>" + minimum + "</minimum><maximum>" + maximum
                + "</maximum><step>" + step + "</step></allowedValueRange></stateVariable>";
    }

    /** The evented LastChange variable. */
    static String lastChange() {
        return "<stateVariable sendEvents=\"yes\"><name>LastChange</name><dataType>string</dataType></stateVariable>";
    }

    static String document(String actions, String variables) {
        return "<?xml version=\"1.0\"?>\n<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><actionList>" + actions
                + "</actionList><serviceStateTable>" + variables + "</serviceStateTable></scpd>";
    }
}
