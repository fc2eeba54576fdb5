package com.zalnelio.mykj.Tools;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App logging. Every line goes to android.util.Log; while the debug log is on (the Mine tab's
 * "Open Debug Log", read once at start-up, so a change takes effect after a restart) the line is
 * also appended to the file at logpath.
 */
public class LuLog {

    /** The debug log file. Set by initLog at application start. */
    public static String logpath = null;

    private static boolean isWriteFile = false;
    private static final Object mFileLock = new Object();

    /**
     * Called from LuBasicApplication.onCreate: places the log file in the app's storage;
     * writeFile is the stored debug-log setting (LuDefaultSetting.isOpenedLogcat).
     */
    public static void initLog(Context context, boolean writeFile) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        logpath = new File(dir, "debug_log.txt").getPath();
        isWriteFile = writeFile;
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
        writeFile("V", tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        writeFile("D", tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        writeFile("I", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        writeFile("E", tag, msg);
    }

    /**
     * One line per call, e.g. "2026-12-17 05:30:01.123 D/LuDialog: ==========closed".
     */
    private static void writeFile(String level, String tag, String msg) {
        if (!isWriteFile || logpath == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
        synchronized (mFileLock) {
            FileWriter writer = null;
            try {
                writer = new FileWriter(logpath, true);
                writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
            } catch (IOException e) {
                Log.e("LuLog", "write log file failed: " + e.getMessage());
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
