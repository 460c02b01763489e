/*
 * Checks that a RecordFormatter gives the same line for a LogRecord while two threads each format
 * with their own formatter at the same time. Each thread formats its record up to 50000 times and
 * compares the result with the line its formatter gave once before either thread started. The
 * first mismatch or exception text goes into a shared AtomicReference, which must still be null
 * once both threads have ended.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import org.junit.Test;

public class RecordFormatterTest {

    /**
     * Calendar.set leaves the milliseconds field as getInstance read it from the clock, so the
     * record's time is the given hour, minute and second plus whatever milliseconds that was.
     */
    private static LogRecord record(int hour, int minute, int second) {
        Calendar time = Calendar.getInstance();
        time.set(2026, Calendar.MARCH, 2, hour, minute, second);
        LogRecord record = new LogRecord(Level.INFO, "started");
        record.setMillis(time.getTimeInMillis());
        return record;
    }

    @Test
    public void twoHandlersWritingAtOnceKeepTheirTimes() throws Exception {
        final AtomicReference<String> wrong = new AtomicReference<String>();
        Thread[] handlers = new Thread[2];
        for (int i = 0; i < 2; i++) {
            // The two times lie far apart in the day, so any state shared between the two
            // formatters would show up as a wrong hour or minute in one thread's line.
            final LogRecord record = i == 0 ? record(9, 5, 1) : record(21, 47, 38);
            // each handler holds its own formatter, as DebugLog's file handler does
            final RecordFormatter formatter = new RecordFormatter();
            // This line is taken once on the creating thread before any concurrency starts, so it
            // is the reference each thread compares against, milliseconds included.
            final String expected = formatter.format(record);
            handlers[i] = new Thread() {
                public void run() {
                    // Both loops stop early once either thread has recorded a wrong line, since
                    // one is enough to fail.
                    for (int n = 0; n < 50000 && wrong.get() == null; n++) {
                        try {
                            String line = formatter.format(record);
                            // compareAndSet keeps only the first wrong line or exception, so the
                            // assertion message shows the earliest failure.
                            if (!line.equals(expected)) wrong.compareAndSet(null, line);
                        } catch (RuntimeException e) {
                            wrong.compareAndSet(null, e.toString());
                        }
                    }
                }
            };
        }
        // Both threads are started before either is joined, so their formatting loops overlap.
        for (Thread handler : handlers) handler.start();
        for (Thread handler : handlers) handler.join();
        assertEquals(null, wrong.get());
    }
}
