/*
 * Formats each log record as one fixed-width line and adds any stack trace after it; DebugLog
 * installs it on its shared file handler.
 */
package app.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public final class RecordFormatter extends Formatter {
    /**
     * A 24-hour clock. Each formatter holds its own, since a SimpleDateFormat is not thread-safe.
     */
    private final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss   ");
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public String format(LogRecord logRecord) {
        StringBuilder builder = new StringBuilder();
        Date date = new Date(logRecord.getMillis());
        builder.append(timeFormat.format(date));
        // Pads the level name to eight columns so the source column lines up.
        builder.append(String.format("%-8s", logRecord.getLevel()));
        String source = logRecord.getSourceClassName() + "." + logRecord.getSourceMethodName();
        // Keeps the last 80 characters of class.method and pads to 80, so a long class name loses
        // its start while the method name stays.
        builder.append(String.format("%-80s", source.substring(Math.max(0, source.length() - 80), source.length())));
        builder.append("   : ");
        // formatMessage fills the record's parameters into its message.
        builder.append(this.formatMessage(logRecord));
        builder.append(LINE_SEPARATOR);
        // A failure while writing the trace is ignored, and the formatted line is still returned.
        if (logRecord.getThrown() != null) {
            try {
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                logRecord.getThrown().printStackTrace(printWriter);
                printWriter.close();
                builder.append(stringWriter.toString());
            } catch (Exception ignored) {
            }
        }

        return builder.toString();
    }
}
