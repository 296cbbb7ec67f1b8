/*
 * Writes log entries to Android logcat from one background thread. addLog queues each entry as the
 * JSON of its feature map. The thread takes entries in order, splits long text into 2048-character
 * pieces and logs each piece at the matching level.
 */
package com.callalin.core.toylog.logger;

import android.util.Log;

import com.callalin.core.toylog.constant.NXToyLogLevel;
import com.callalin.core.toylog.model.NXToyLogcatLog;
import com.callalin.core.toylog.model.NXToyStackTraceInfo;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class NXToyLogcatLogger extends NXToyLogger {

    /**
     * Piece length: a 5000-character entry goes out as three lines of 2048, 2048 and 904
     * characters.
     */
    private final int LOG_CHUNK_SIZE = 2048;

    /**
     * Unbounded queue, so addLog never blocks; the worker waits in take() when it is empty.
     */
    private final BlockingQueue<NXToyLogcatLog> logBuffer = new LinkedBlockingQueue<>();

    private final Thread logger;

    public NXToyLogcatLogger() {

        // Started in the constructor; it ends only when interrupted while waiting in take(), and
        // nothing in this class interrupts it.
        logger = new Thread(new Runnable() {

            @Override
            public void run() {
                while (true) {
                    NXToyLogcatLog toyLogcatLog;
                    try {
                        toyLogcatLog = logBuffer.take();
                    } catch (InterruptedException e) {
                        break;
                    }

                    String log = toyLogcatLog.getLog();
                    String tag = toyLogcatLog.getTag();

                    // An empty string produces no output, since the loop body never runs.
                    for (int i = 0; i < log.length(); i += LOG_CHUNK_SIZE) {
                        String divided_log = log.substring(i, Math.min(i + LOG_CHUNK_SIZE, log.length()));

                        switch (toyLogcatLog.getLogLevel()) {
                            case VERBOSE:
                                Log.v(tag, divided_log);
                                break;
                            case ERROR:
                                Log.e(tag, divided_log);
                                break;
                            case DEBUG:
                                Log.d(tag, divided_log);
                                break;
                            case INFO:
                                Log.i(tag, divided_log);
                                break;
                            // DEVELOP is written at debug level under the tag prefixed with "d",
                            // which keeps it apart from DEBUG output.
                            case DEVELOP:
                                Log.d("d" + tag, divided_log);
                                break;
                            default:
                                Log.v(tag, divided_log);
                                break;
                        }
                    }
                }
            }
        });

        logger.start();
    }

    /**
     * Entries are dropped when NXStringUtil.isNull reports the message as missing. Otherwise the
     * logged text is the JSON of featureMap under the stack trace's tag, and the logcat write
     * happens later on the worker thread.
     */
    @Override
    public void addLog(NXToyLogLevel logLevel, String integrationTestCode, String msg, Map featureMap, NXToyStackTraceInfo stackTraceInfo) {
        if (!NXStringUtil.isNull(msg)) {
            logBuffer.add(new NXToyLogcatLog(logLevel, NXJsonUtil.toJsonString(featureMap), stackTraceInfo.getTag()));
        }
    }
}
