/*
 * Collects log lines in a static in-memory list, each prefixed with a cached timestamp string.
 * When saveLog is called, it starts LogService with a LogModel built from the uid, the url and
 * that list. writeLog is the producer that AVLog calls, and saveLog does nothing when no line has
 * been collected.
 */
package com.zaltanex.io.zegoavapplication.Log;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zaltanex.io.zegoavapplication.ZegoApplication;
import com.zaltanex.io.zegoavapplication.entities.LogModel;
import com.zaltanex.io.zegoavapplication.service.LogService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class AvLogImpl {
    /**
     * Deadline after which logTime is reformatted; it starts at 0, so the first write always
     * formats the time.
     */
    private static long nextSecondMinuteTime;
    public static ArrayList<String> logs;
    private static String logTime;
    public static final SimpleDateFormat timeFormatter = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
    protected static Object formatterLock;

    static {
        logs = new ArrayList<>();
        logTime = "";
        formatterLock = new Object();
    }

    public AvLogImpl() {
    }

    /**
     * The method lock and formatterLock are both held because SimpleDateFormat is not thread-safe
     * and logTime and the deadline must change together.
     */
    private static synchronized void checkNextMinuteTime(long currentTimeMillis) {
        if (currentTimeMillis > nextSecondMinuteTime) {
            synchronized(formatterLock) {
                logTime = timeFormatter.format(currentTimeMillis);
                nextSecondMinuteTime += 1000L;
            }
        }

    }

    public static void writeLog(String level, String tag, String msg, Throwable tr) {
        long currentTimeMillis = System.currentTimeMillis();
        // A cheap check outside the lock; checkNextMinuteTime repeats the comparison under the
        // lock.
        if (currentTimeMillis >= nextSecondMinuteTime) {
            checkNextMinuteTime(currentTimeMillis);
        }

        String line = logTime + "|" + level + "|" + tag + "|" + msg + "\n";
        if (tr != null) {
            // A throwable replaces the whole line with the message and the stack trace, so that
            // entry has no time, level or tag.
            line = msg + "\n" + Log.getStackTraceString(tr) + "\n";
        }

        // Lines accumulate in memory until saveLog hands the whole list to LogService. Threads
        // add one at a time.
        synchronized (logs) {
            logs.add(line);
        }
    }

    public static void saveLog(String url, String uid) {
        // Nothing is sent when no line has been written.
        if (logs != null && logs.size() != 0) {
            try {
                Intent service = new Intent(ZegoApplication.sApplicationContext, LogService.class);
                Bundle bundle = new Bundle();
                // The list goes under the key uploadLog together with uid and url for LogService
                // to read; a failure to start the service is printed and ignored.
                bundle.putSerializable("uploadLog", new LogModel(uid, url, logs));
                service.putExtras(bundle);
                ZegoApplication.sApplicationContext.startService(service);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
