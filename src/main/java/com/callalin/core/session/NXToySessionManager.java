/*
 * Keeps the process-wide login session, per-type enable flags and a user-info record, and mirrors
 * all three into one SharedPreferences file as JSON strings. initialize must run first. It opens
 * the preferences, loads the stored values through loadSession, stamps the configured service id
 * onto the session and writes everything back. Each setter changes memory and then calls
 * saveSession, which also points the mailbox at the current user. A single in-memory slot lets the
 * session be copied aside and restored later. A separate preference key holds the last provider
 * authentication info outside the session JSON.
 */
package com.callalin.core.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.session.model.NXToyUserInfo;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.NXPFinalizer;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kr.co.callalin.npaccount.mailbox.NXPMailbox;
import kr.co.callalin.npaccount.mailbox.internal.model.MailboxUser;

public class NXToySessionManager {
    /**
     * Replaced wholesale by setSession, removeSession, loadSession and restoreLastSession. Getters
     * and saveSession read it without a null check, so it is only usable after initialize.
     */
    private NXToySession session;
    /**
     * Backup slot filled by backupToLastSession; it lives only in memory and is never written to
     * preferences.
     */
    private NXToySession lastSession;
    private String serviceId;
    private static final String AUTHENTICATION_INFO_SHARED_KEY = "nxp_authentication_info";
    private SharedPreferences preference;

    private static NXToySessionManager instance = null;
    /**
     * Enable flags keyed by the decimal string of a login type, persisted under "snsStatus".
     */
    HashMap<String, Boolean> snsEnableMap;
    private NXToyUserInfo snsUserinfo;

    /**
     * Clears the cached instance when the finalizer runs, so the next getInstance call builds a
     * fresh manager with no session loaded until initialize is called again.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer()
    {
        @Override
        public void finalize()
        {
            NXToySessionManager.instance = null;
        }
    };

    /**
     * Creates the instance lazily; the second null check inside the class lock stops two threads
     * that both saw null from each building one.
     */
    public static NXToySessionManager getInstance() {
        if (instance == null) {
            synchronized (NXToySessionManager.class) {
                if (instance == null) {
                    instance = new NXToySessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each call returns a new editor, so every write below is its own transaction.
     */
    protected SharedPreferences.Editor getEditor()
    {
        return preference.edit();
    }

    public void initialize(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        this.preference = context.getSharedPreferences("NPSNSPref", 0);
        ToyLog.d("Load preference. preference : "+preference);

        loadSession();

        String serviceId = NXPApplicationConfigManager.getInstance().getServiceId();

        ToyLog.d("Set service id. serviceId : "+serviceId);

        this.serviceId = serviceId;
        // The service id comes from the app config, not the stored JSON, so any saved value is
        // overwritten on every initialize.
        this.session.setServiceId(serviceId);

        saveSession();
    }

    public NXToySession getSession() {
        return this.session;
    }

    /**
     * Moves the pending authentication info of the outgoing session onto the incoming one before
     * swapping, so a login in progress survives the replacement. The argument object itself is
     * changed, and a current session must already exist.
     */
    public void setSession(NXToySession session) {
        session.setPendingAuthInfo(this.session.getPendingAuthInfo());
        this.session = session;

        saveSession();
    }
    
    /**
     * Resets local login state. The new empty session keeps the service id, the flags and user
     * info are reset, the backup is emptied, and the result is persisted.
     */
    public void removeSession() {
        synchronized (NXToySessionManager.class) {
        	ToyLog.d("Remove session.");
            this.session = new NXToySession();
            this.session.setServiceId(this.serviceId);
            snsEnableMap.clear();
            this.snsUserinfo = new NXToyUserInfo();
            this.lastSession = new NXToySession();
            saveSession();
        }
    }

    /**
     * Writes three keys with three separate commits under the class lock; commit blocks until
     * written, unlike the apply calls used for the authentication info. The mailbox update runs
     * after the lock is released. It receives null when the session type is not a valid login
     * type.
     */
    public void saveSession() {
        synchronized (NXToySessionManager.class) {
        	ToyLog.d("Save session.");
            getEditor().putString("toy", NXJsonUtil.toJsonString(this.session)).commit();
            getEditor().putString("snsStatus", NXJsonUtil.toJsonString(this.snsEnableMap)).commit();
            getEditor().putString("snsUserinfo", NXJsonUtil.toJsonString(this.snsUserinfo)).commit();
        }
        // the mailbox follows the saved session's user and npToken
        NXPMailbox.getInstance().setCurrentMailboxUser(NXToyLoginType.isValidLoginType(session.getType()) ? new MailboxUser(session.getNpsn(), session.getNptoken()) : null);
    }

    /**
     * Missing keys fall back to "{}", so a first run parses empty JSON objects. The flags come
     * back as a raw HashMap, read later through String keys.
     */
    public void loadSession() {
        synchronized (NXToySessionManager.class) {
        	ToyLog.d("Load session.");
            this.session = NXJsonUtil.fromObject(this.preference.getString("toy", "{}"), NXToySession.class);
            this.snsEnableMap = NXJsonUtil.fromObject(this.preference.getString("snsStatus", "{}"), HashMap.class);
            this.snsUserinfo = (NXToyUserInfo)NXJsonUtil.fromObject(this.preference.getString("snsUserinfo","{}"), NXToyUserInfo.class);
        }
    }

    /**
     * For example, setSnsEnable(3, true) stores "3" mapped to true and saves at once.
     */
    public void setSnsEnable(int type, boolean enable) {
        this.snsEnableMap.put(String.valueOf(type), Boolean.valueOf(enable));
        saveSession();
    }

    /**
     * A type never set, or cleared by snsAllDisable or removeSession, reads as false.
     */
    public boolean getSnsEnable(int type) {
    	Boolean isEnabled = this.snsEnableMap.get(String.valueOf(type));
    	if(isEnabled == null) return false;  
        return isEnabled.booleanValue();
    }

    public NXToyUserInfo getSnsUserinfo() {
        return this.snsUserinfo;
    }

    public void setSnsUserinfo(NXToyUserInfo userInfo) {
        this.snsUserinfo = userInfo;
        saveSession();
    }

    /**
     * Only the flags are emptied and saved; the session and user info stay as they are.
     */
    public void snsAllDisable() {
        this.snsEnableMap.clear();
        saveSession();
    }

    /**
     * copy also duplicates the terms list and pending auth info, so later edits to the live
     * session do not reach the backup.
     */
    public void backupToLastSession() {
        this.lastSession = this.session.copy();
    }

    /**
     * Restore consumes the backup and leaves an empty session in the slot, so a second restore
     * yields an empty session. It does not call saveSession, so preferences keep the earlier
     * values until the next save.
     */
    public void restoreLastSession() {
        this.session = this.lastSession.copy();
        this.lastSession = new NXToySession();
    }

    /**
     * A missing key and an empty string both give null. A JSON parse failure is logged and also
     * gives null, so callers only need a null check.
     */
    public NXPProviderAuthenticationInfo getLastNexonAuthenticationInfo() {
        String object = preference.getString(AUTHENTICATION_INFO_SHARED_KEY, "") ;
        if (NXStringUtil.isNullOrEmpty(object)) {
            return null;
        }
        try {
            return NXJsonUtil.fromObject(object, NXPProviderAuthenticationInfo.class);
        } catch (Exception e) {
            ToyLog.e("string to object convert failed. :" + e);
        }
        return null;
    }

    /**
     * apply writes asynchronously, unlike the commits in saveSession.
     */
    public void saveLastNexonAuthenticationInfo(NXPProviderAuthenticationInfo info) {
        getEditor().putString(AUTHENTICATION_INFO_SHARED_KEY, NXJsonUtil.toJsonString(info)).apply();
    }

    public void clearLastNexonAuthenticationInfo() {
        getEditor().remove(AUTHENTICATION_INFO_SHARED_KEY).apply();
    }
    
    @Override
    public String toString()
    {
        // Flag entries go in first, keyed by their type string, then the fixed fields;
        // LinkedHashMap keeps that order in the JSON.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        if (snsEnableMap != null) {
            for (String key : snsEnableMap.keySet()) {
                map.put(key, snsEnableMap.get(key).booleanValue());
            }
        }
        map.put("session", session.toString());
        map.put("lastSession", lastSession.toString());
        map.put("serviceId", serviceId);
        map.put("preference", preference.toString());
        map.put("snsUserinfo", snsUserinfo.toMap());
        return NXJsonUtil.toJsonString(map);
    }
}
