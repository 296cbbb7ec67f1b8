/*
 * Keeps one logger instance per logger class and fans every log call out to all of them. The
 * remote logger is registered at construction. The logcat logger is added only by
 * setupLogcatLogger, when the signing certificate of a named installed package matches a fixed
 * SHA-1 digest.
 */
package com.callalin.core.toylog;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.callalin.core.toylog.constant.NXToyLogLevel;
import com.callalin.core.toylog.logger.NXToyLogcatLogger;
import com.callalin.core.toylog.logger.NXToyLogger;
import com.callalin.core.toylog.logger.NXToyPlexLogger;
import com.callalin.core.toylog.model.NXToyStackTraceInfo;
import com.callalin.core.toylog.util.NXToyLogUtil;

import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NXToyLogManager {

    /**
     * Keyed by class, so each logger type is registered at most once; the concurrent map lets log
     * iterate while setupLogcatLogger adds an entry.
     */
    private final Map<Class<? extends NXToyLogger>, NXToyLogger> loggers = new ConcurrentHashMap<>();

    private NXToyLogManager() {
        loggers.put(NXToyPlexLogger.class, new NXToyPlexLogger());
    }

    public static NXToyLogManager getInstance() {
        return Singleton.instance;
    }

    /**
     * Holder class: the JVM creates the instance once, when getInstance first touches it.
     */
    private static class Singleton {
        private static final NXToyLogManager instance = new NXToyLogManager();
    }

    public void log(NXToyLogLevel logLevel, String integrationTestCode, String message, Object... varargs) {
        // Stack trace and varargs are parsed once here, and the same objects are passed to every
        // logger.
        NXToyStackTraceInfo stackTraceInfo = NXToyLogUtil.extractStackTrace();
        Map<String, Object> featureMap = NXToyLogUtil.parseVarargs(message, varargs);
        for (Class<? extends NXToyLogger> key : loggers.keySet()) {
            NXToyLogger toyLogger = loggers.get(key);
            if (toyLogger != null) {
                toyLogger.addLog(logLevel, integrationTestCode, message, featureMap, stackTraceInfo);
            }
        }
    }

    public void setEnableSendServer(boolean enable) {
        // Only the remote logger has this switch; the call does nothing if that logger is absent.
        NXToyPlexLogger toyLogger = (NXToyPlexLogger) loggers.get(NXToyPlexLogger.class);
        if (toyLogger != null) {
            toyLogger.setSendToServer(enable);
        }
    }

    public void setupLogcatLogger(PackageManager pm) {
        // The signature check runs only until the logcat logger has been registered.
        if (loggers.get(NXToyLogcatLogger.class) == null) {
            try {

                // Any exception, such as the package not being installed, is swallowed and leaves
                // the logcat logger unregistered.
                PackageInfo packageinfo = pm.getPackageInfo("com.callalin.platform.mobile.toycontroller", PackageManager.GET_SIGNATURES);
                // Toy Controller Key
                String needVerified = "8bv6YOGFv0JgnF+aEwTIpKoHA3w=\n";
                Signature[] signatures = packageinfo.signatures;
                // No signing data means no logcat logger.
                if (signatures == null || signatures.length == 0) {
                    return;
                }
                // Only the first signature is hashed. Base64 DEFAULT output ends with a newline,
                // which is why the expected string carries one too.
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                md.update(signatures[0].toByteArray());
                String hashTellerForServer = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                if (needVerified.equals(hashTellerForServer)) {
                    loggers.put(NXToyLogcatLogger.class, new NXToyLogcatLogger());
                }
            } catch (Exception e) {

            }
        }
    }
}
