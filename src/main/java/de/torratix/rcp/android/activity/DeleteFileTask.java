/*
 * Runnable that deletes the given file or directory tree through AppUtils.deleteRecursive, passing
 * true.
 */
package de.torratix.rcp.android.activity;

import java.io.File;

import de.torratix.rcp.android.mute.AppUtils;

class DeleteFileTask implements Runnable {
    final File file;

    DeleteFileTask(AbsRcpActivity activity, File file) {
        this.file = file;
    }

    @Override
    public void run() {
        AppUtils.deleteRecursive(file, true);
    }
}
