/*
 * Sends several java.util.logging loggers to one timestamped text file and turns the cybergarage
 * Debug output on or off to match. enableLogging either builds one FileHandler, shares it across
 * the rcp and debug loggers (and the carma logger for prefixes other than the default), and
 * records the file for getLogFile, or returns the rcp logger to its parent handlers at WARNING.
 * These static fields are shared process-wide, so getLogFile returns null until a file name has
 * been set.
 */
package app.util;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Formatter;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.cybergarage.util.Debug;

public class DebugLog {
    /**
     * When true, enableLogging takes the file-logging path whatever the mode fields hold.
     */
    public static boolean forceEnabled = false;
    private static FileHandler fileHandler;
    private static File logFile;
    private static String filePrefix = "rcp_";
    private static Logger rcpLogger = Logger.getLogger("de.torratix.rcp");
    private static Logger carmaLogger = Logger.getLogger("de.torratix.carma4");
    private static Logger debugLogger = Logger.getLogger("org.cybergarage.util.Debug");
    /**
     * The modes are powers of two, so they could be combined as bits; MODE_ALL has all eight low
     * bits set.
     */
    public static int MODE_NONE = 0;
    public static int MODE_ERROR = 1;
    public static int MODE_WARN = 2;
    public static int MODE_INFO = 4;
    public static int MODE_DEBUG = 8;
    public static int MODE_TRACE = 16;
    public static int MODE_VERBOSE = 32;
    public static int MODE_ALL = 255;

    /**
     * Closing the shared file handler also ends file output for the debug and carma loggers, which
     * write through that same handler.
     */
    public static void closeHandlers() {
        Handler[] handlers = rcpLogger.getHandlers();
        int count = handlers.length;

        for(int index = 0; index < count; ++index) {
            Handler handler = handlers[index];
            handler.close();
        }

    }

    public static void enableLogging(File directory) {
        enableLogging(directory, "rcp_");
    }

    public static void enableLogging(File directory, String prefix) {
        // File logging runs only when forceEnabled is set or MODE_NONE and MODE_ALL hold equal
        // values.
        if (MODE_NONE == MODE_ALL || forceEnabled) {
            filePrefix = prefix;
            rcpLogger.setUseParentHandlers(false);
            rcpLogger.setLevel(Level.INFO);
            Debug.on();
            debugLogger.setUseParentHandlers(false);
            debugLogger.setLevel(Level.ALL);

            try {
                Formatter formatter = new Formatter();
                Calendar now = Calendar.getInstance();
                // %1$t reuses the one Calendar argument for every field, giving the prefix, then
                // "log_", then the date as yyyyMMdd, an underscore, the time as HHmmss, and
                // ".txt".
                String fileName = formatter.format(filePrefix + "log_%1$tY%1$tm%1$td_%1$tH%1$tM%1$tS", now).toString() + ".txt";
                formatter.close();
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                logFile = new File(directory, fileName);
                fileHandler = new FileHandler(logFile.getAbsolutePath());
                fileHandler.setFormatter(new RecordFormatter());
                rcpLogger.addHandler(fileHandler);
                debugLogger.addHandler(fileHandler);
                // Only a prefix other than the default "rcp_" also routes the carma logger into
                // the file.
                if (!filePrefix.equals("rcp_")) {
                    carmaLogger.setUseParentHandlers(false);
                    carmaLogger.setLevel(Level.INFO);
                    carmaLogger.addHandler(fileHandler);
                }
            } catch (IOException e) {
                // If the FileHandler cannot be opened, the loggers keep their new levels with no
                // file handler, while logFile already names the intended file.
                e.printStackTrace();
            }
        } else {
            // Console output comes back through the parent handlers, and the rcp threshold rises
            // to WARNING.
            Debug.off();
            rcpLogger.setUseParentHandlers(true);
            rcpLogger.setLevel(Level.WARNING);
        }

    }

    public static File getLogFile() {
        return logFile;
    }
}
