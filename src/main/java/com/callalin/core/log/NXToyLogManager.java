package com.callalin.core.log;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.callalin.core.log.constant.NXToyLogLevel;
import com.callalin.core.log.logger.NXToyLogcatLogger;
import com.callalin.core.log.logger.NXToyLogger;
import com.callalin.core.log.logger.NXToyPlexLogger;
import com.callalin.core.log.model.NXToyStackTraceInfo;
import com.callalin.core.log.util.NXToyLogUtil;

import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NXToyLogManager {

    private final Map<Class<? extends NXToyLogger>, NXToyLogger> loggers = new ConcurrentHashMap<>();

    private NXToyLogManager() {
        loggers.put(NXToyPlexLogger.class, new NXToyPlexLogger());
    }

    public static NXToyLogManager getInstance() {
        return Singleton.instance;
    }

    private static class Singleton {
        private static final NXToyLogManager instance = new NXToyLogManager();
    }

    public void log(NXToyLogLevel logLevel, String message, Object... varargs) {
        NXToyStackTraceInfo stackTraceInfo = NXToyLogUtil.extractStackTrace();
        for (Class<? extends NXToyLogger> key : loggers.keySet()) {
            NXToyLogger toyLogger = loggers.get(key);
            if (toyLogger != null) {
                toyLogger.addLog(stackTraceInfo, logLevel, message, varargs);
            }
        }
    }

    public void setEnableSendServer(boolean enable) {
        NXToyPlexLogger toyLogger = (NXToyPlexLogger) loggers.get(NXToyPlexLogger.class);
        if (toyLogger != null) {
            toyLogger.setEnableSend(enable);
        }
    }

    public void setupLogcatLogger(PackageManager pm) {
        if (loggers.get(NXToyLogcatLogger.class) == null) {
            try {

                PackageInfo packageinfo = pm.getPackageInfo("com.callalin.platform.mobile.toycontroller", PackageManager.GET_SIGNATURES);
                // Toy Controller Key
                String needVerified = "8bv6YOGFv0JgnF+aEwTIpKoHA3w=\n";
                Signature[] signatures = packageinfo.signatures;
                if (signatures == null || signatures.length == 0) {
                    return;
                }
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
