/*
 * Installs itself as the process-wide default uncaught-exception handler, remembering the handler
 * it replaces. On a crash, the stack trace is written to a crash log file on a background thread,
 * together with the time, package name, device model, brand and OS version, and the process is
 * killed after a one-second pause. init must be called first, because it sets the Context used for
 * the log path. init also uploads any log left by an earlier run and deletes that file only when
 * the upload succeeds.
 */
package com.sylavik.games.sdk.core;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.sylavik.games.sdk.account.AccountApi;
import com.sylavik.games.sdk.account.Callback;
import com.sylavik.games.sdk.util.AppUtils;
import com.sylavik.games.sdk.util.CommonUtil;
import com.sylavik.games.sdk.util.FileUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    private static CrashHandler instance;

    private CrashHandler() {

    }

    public synchronized static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * Chains onto whatever handler was installed before this call, and the pending-log upload
     * starts here, so it runs at startup rather than at crash time.
     */
    public void init(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        uploadPendingLog();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // handleCrash returns false only for a null throwable, so the previous handler is reached
        // only in that case and every real crash ends in the else branch.
        boolean handled = handleCrash(e);
        // Delegate to the previous handler only when the crash was not handled here
        if (!handled && defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        } else {
            try {
                // The log is written on a separate thread, so this pause gives that thread about a
                // second before the process is killed.
                Thread.sleep(1000L);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
            Process.killProcess(Process.myPid());
        }
    }

    private boolean handleCrash(Throwable e) {
        if (e == null) {
            return false;
        }
        reportAsync(e);
        return true;
    }

    private void reportAsync(final Throwable e) {
        new Thread(() -> writeCrashLog(e)).start();
    }

    private void writeCrashLog(Throwable e) {
        e.printStackTrace();

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.flush();
        pw.close();

        String err = sw.toString();
        File logFile = new File(AppUtils.getLogDir(context), "ujoy_crash.log");

        String content = "time:" + CommonUtil.formatDate(System.currentTimeMillis())
                + " ,packageName:" + context.getPackageName() + " ,sdkVer:1.1.5"
                + "\n{model:" + CommonUtil.getDeviceModel()
                + ",brand:" + CommonUtil.getDeviceBrand()
                + ",android_version:" + CommonUtil.getOsVersion()
                + "}\n" + err + "\n";

        FileUtil.writeFile(logFile, content);
    }

    private void uploadPendingLog() {
        File logFile = new File(AppUtils.getLogDir(context), "ujoy_crash.log");
        if (logFile.exists()) {
            if (AppUtils.canUploadLog(context)) {
                new Thread(() -> uploadLog(logFile)).start();
            }
        }
    }

    private void uploadLog(final File logFile) {
        final String content = FileUtil.readFile(logFile);
        if (!TextUtils.isEmpty(content)) {
            AccountApi.uploadCrashLog(content, new Callback<String>() {
                @Override
                public void onSuccess(String message) {
                    // The file is removed only after a successful upload; on failure it stays on
                    // disk and is tried again on the next init.
                    logFile.delete();
                }

                @Override
                public void onFailure(Throwable e, int code) {

                }

            });
        }
    }

}
