/*
 * Runnable that turns on DebugLog writing to the shared AbsRcpActivity.logDir and then asks the
 * activity to log its system info.
 */
package de.torratix.rcp.android.activity;

import app.util.DebugLog;

class StartLoggingTask implements Runnable {
    final AbsRcpActivity activity;

    StartLoggingTask(AbsRcpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Logging is enabled first so that the system info that follows is captured.
        DebugLog.enableLogging(AbsRcpActivity.logDir);
        activity.logSystemInfo();
    }
}
