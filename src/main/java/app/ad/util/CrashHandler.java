/*
 * Installed as the default uncaught exception handler, it writes a crash's stack trace into
 * jad_crash.log in the app's files directory, then passes the crash to the handler it replaced.
 * uploadLater, run on the SDK's single storage thread, reads that file, sends it through
 * AdErrorReporter at the runtime stage and deletes it. Both steps need AppContextHolder to hold
 * the Application; without it nothing is written or read.
 */
package app.ad.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import ad.thread.ThreadUtils;
import http.HttpRequest;
import report.AdErrorReporter;

/**
 * Saves an uncaught crash to a file and hands it on to the handler that was there before; the
 * next start uploads the saved crash as an error report and deletes it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String FILE_NAME = "jad_crash.log";

    private static final CrashHandler INSTANCE = new CrashHandler();

    public Thread.UncaughtExceptionHandler previous;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void install() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Guards against installing twice: otherwise previous would point at this handler and
        // uncaughtException would call itself without end.
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        File file = crashFile();
        if (file != null) {
            try {
                // Overwrites any earlier file, so only the latest crash is kept.
                FileOutputStream out = new FileOutputStream(file);
                out.write(Log.getStackTraceString(throwable).getBytes());
                out.close();
            } catch (Exception e) {
                Logger.d(e.getMessage());
            }
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }

    public void uploadLater() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                File file = crashFile();
                if (file == null || !file.exists()) {
                    return;
                }
                try {
                    String crash = new String(HttpRequest.readAll(new FileInputStream(file)));
                    AdErrorReporter.reportError(AdErrorReporter.DEFAULT_ID, AdErrorReporter.STAGE_RUNTIME, -1, crash);
                } catch (Exception e) {
                    Logger.d(e.getMessage());
                }
                // Deleted even when reading or sending failed, so the same file is not retried on
                // every start.
                file.delete();
            }
        });
    }

    private File crashFile() {
        Context context = AppContextHolder.getContext();
        return context == null ? null : new File(context.getFilesDir(), FILE_NAME);
    }
}
