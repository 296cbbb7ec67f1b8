/*
 * Base log object that pairs a type name and a body map with a header built from NxLogInfo, then
 * merges them into one flat map for sending. Subclasses fill the body through setLogBody.
 * createLog then builds the header if needed and produces the final map, which getLog and
 * getLogToString expose. The creation uptime comes from the elapsed-realtime clock in the
 * no-argument constructor, which every other constructor chains to.
 */
package com.callalin.nexonanalyticssdk.log;

import android.os.SystemClock;

import com.callalin.nexonanalyticssdk.INxLog;
import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.feature.systemsnapshot.NxSystemInfo;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class of all log types.
 */

public class NxLog implements INxLog {

    /**
     * Milliseconds since boot, counting deep sleep, at construction; setCreateUpTime can overwrite
     * it.
     */
    private long createUpTime;

    private String logTypeName;
    private Map<String, Object> logBody;

    private int summaryType;
    /**
     * Taken from the first constructor argument: custom, dev, funnel and stability logs set it
     * true, and the other subclasses set it false.
     */
    private boolean nxlogType;

    /**
     * Built once by createLog and kept. Replacing the body or header afterwards does not change
     * it, though the body map itself is shared by reference.
     */
    private Map<String, Object> log;
    private Map<String, Object> logHeader;

    public NxLog()
    {
        createUpTime = SystemClock.elapsedRealtime();
    }

    public NxLog(boolean type, String typeName)
    {
        this();
        nxlogType = type;
        logTypeName = typeName;
    }

    public NxLog(boolean type, String typeName, int summaryType)
    {
        this(type, typeName);
        this.summaryType = summaryType;
    }

    public NxLog(boolean type, String typeName, int summaryType, Map<String, Object> nxLogBody)
    {
        this(type, typeName, summaryType);
        logBody = nxLogBody;
    }

    /**
     * Returns false only for a null logInfo. Otherwise it builds a fresh header and stores it,
     * replacing any earlier one.
     */
    public boolean createLogHeader(NxLogInfo logInfo)
    {
        if (logInfo == null) return false;

        Map<String, Object> header = new HashMap<>();
        header.put("sequenceno", logInfo.getSequenceNo());
        // The session id is N followed by the current log key plus 10000; for example, key 5 gives
        // N10005.
        header.put("sessionid", String.format("N%d", logInfo.getCurrentLogKey() + 10000L));
        header.put("createdate", "YYYY-MM-DDTHH:MM:SS.SSSZ");
        header.put("timesync", "XXXXX");
        header.put("ipaddress", logInfo.getClientIPAddress());
        header.put("currentstep", 4);
        header.put("uuid2", logInfo.getUuid2());
        header.put("adid", logInfo.getAdid());
        header.put("version", "1.0.0");
        header.put("appversion", logInfo.getAppVersion());
        header.put("appversioncode", logInfo.getAppVersionCode());
        header.put("osname", logInfo.getOsName());
        header.put("devicename", logInfo.getDeviceName());
        header.put("countryname", NxSystemInfo.getInstance().getCountryName());
        header.put("applocale", NxSystemInfo.getInstance().getAppLocale());
        header.put("appid", logInfo.getAppId());
        header.put("appplayertype", NxSystemInfo.getInstance().getEmulatorType());
        header.put("carriername", logInfo.getCarrierName());

        // uuid is present only when NxLogInfo has a resource user identifier.
        if (logInfo.getResourceUserIdentifier() != null) {
            header.put("uuid", logInfo.getResourceUserIdentifier());
        }

        // Game client info and then user info are merged last. Their keys therefore overwrite
        // same-named header fields, and user info wins over game client info.
        Map<String, Object> gameClientInfo = logInfo.getGameClientInfo();
        if (gameClientInfo != null) {
            header.putAll(gameClientInfo);
        }

        Map<String, Object> userInfo = logInfo.getUserInfo();
        if (userInfo != null) {
            header.putAll(userInfo);
        }

        setLogHeader(header);

        return true;
    }

    /**
     * Needs a non-empty body, so a subclass body-building method must have run and succeeded
     * first; otherwise this returns false.
     */
    public boolean createLog(NxLogInfo logInfo)
    {
        if (logBody == null || logBody.isEmpty()) return false;
        // An existing non-empty header is reused; only a missing or empty one is built here.
        if ((logHeader == null || logHeader.isEmpty()) && !createLogHeader(logInfo)) return false;

        // The result copies the header entries, then adds type and puts the body under a key equal
        // to the type name. For example, type stability places the body under the key stability.
        // Later calls keep the first map.
        if (log == null) {
            log = new HashMap<>(logHeader);
            log.put("type", logTypeName);
            log.put(logTypeName, logBody);
        }

        return true;
    }

    public Map<String, Object> getLogHeader()
    {
        return logHeader;
    }

    public void setLogHeader(Map<String, Object> header)
    {
        logHeader = header;
    }

    public int getSummaryType()
    {
        return summaryType;
    }

    public void setSummaryType(int type)
    {
        summaryType = type;
    }

    public void setLogTypeName(String type)
    {
        logTypeName = type;
    }

    public void setLogBody(Map body)
    {
        logBody = body;
    }

    public boolean isNxlogType()
    {
        return nxlogType;
    }

    public void setCreateUpTime(long time) { createUpTime = time; }
    public long getCreateUpTime() { return createUpTime; }

    public Map<String, Object> getLog()
    {
        return log;
    }

    @Override
    public String getTypeName() {
        return logTypeName;
    }

    @Override
    public Map getNxLogBody() {
        return logBody;
    }

    /*
     * Returns a String that represents the value of this log.
     */
    public String getLogToString() {
        // Stays null until createLog succeeds; the string form comes from
        // NxUtils.convertMapToString.
        return NxUtils.convertMapToString(log);
    }

    @Override
    public String toString() {
        return "Log{" +
                "createUpTime=" + createUpTime +
                ", typeName='" + logTypeName + '\'' +
                ", nxLogBody=" + logBody +
                ", summaryType=" + summaryType +
                ", nxlogType=" + nxlogType +
                "}";
    }
}
