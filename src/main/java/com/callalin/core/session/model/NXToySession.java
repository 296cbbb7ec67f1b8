/*
 * Holds one login session's identifiers, tokens, profile fields, accepted terms and pending
 * provider authentication. The session manager serializes it to JSON and keeps a backup through
 * copy. It also reads the session's type to decide whether the mailbox gets a user. Getters for
 * externalAuthId, externalAuthToken and npaCode turn null into an empty string, while the others
 * return fields as stored. toString gives a JSON view for logging, with email fields masked and
 * the external token hidden.
 */
package com.callalin.core.session.model;

import com.google.gson.reflect.TypeToken;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NXToySession {
    private long npsn;
    private String nptoken;
    private String serviceId;
    private String umKey;
    private String emailAccountId;
    private String externalAuthId;
    private String externalAuthToken;
    /**
     * Defaults to the not-logged-in value rather than 0, so a session built with new starts logged
     * out.
     */
    private int type = NXToyLoginType.LoginTypeNotLogined.getValue();
    private String npacode;
    private String gcId;
    private String gpgId;
    private String agcId;
    private String name;
    private List<NXToyTerm> loginTermsList;
    private String emailId;
    /**
     * The manager's setSession copies this from the old session onto the new one, so it outlives
     * session replacement.
     */
    private NXPProviderAuthenticationInfo pendingAuthInfo;
    private Map<String, Object> tempUserLoginInfo;
    private Map<Long, Map<String, Object>> tempUserLoginInfoForNpsn;
    private int nexonAuthLevel = -1;
    private long nexonSn;
    private String nexonNickName;
    private String maskedEmailId;
    private String displayName;


    public long getNpsn() {
        return this.npsn;
    }

    public String getNptoken() {
        return this.nptoken;
    }

    public String getServiceId() {
        return this.serviceId;
    }

    /**
     * The account id accessors read and write the emailAccountId field, which is the key shown in
     * toString output.
     */
    public String getAccountId() {
        return this.emailAccountId;
    }

    public int getType() {
        return this.type;
    }

    /**
     * The setter is named setNPToken while the getter is getNptoken; both use the nptoken field.
     */
    public void setNPToken(String nptoken) {
        this.nptoken = nptoken;
    }

    public void setNpsn(long npsn) {
        this.npsn = npsn;
    }

    public void setUMKey(String umKey) {
        this.umKey = umKey;
    }

    public String getUMKey() {
        return this.umKey;
    }

    public void setAccountId(String accountId) {
        this.emailAccountId = accountId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setExternalAuthId(String externalAuthId) {
        this.externalAuthId = externalAuthId;
    }

    /**
     * Returns "" when unset, so callers can compare or concatenate without a null check.
     */
    public String getExternalAuthId() {
        return this.externalAuthId == null ? "" : this.externalAuthId;
    }

    public void setExternalAuthToken(String externalAuthToken) {
        this.externalAuthToken = externalAuthToken;
    }

    public String getExternalAuthToken() {
        return this.externalAuthToken == null ? "" : this.externalAuthToken;
    }

    /**
     * Builds a new session field by field. Strings and numbers are shared or copied by value. The
     * terms list goes through a JSON round trip, so the copy owns separate NXToyTerm objects, and
     * pendingAuthInfo is duplicated by its own copy method. A field added to this class is not
     * copied unless a line is added here.
     */
    public NXToySession copy() {
        NXToySession session = new NXToySession();
        session.npsn = this.npsn;
        session.nptoken = this.nptoken;
        session.serviceId = this.serviceId;
        session.umKey = this.umKey;
        session.emailAccountId = this.emailAccountId;
        session.type = this.type;
        session.externalAuthId = this.externalAuthId;
        session.externalAuthToken = this.externalAuthToken;
        session.npacode = this.npacode;
        session.gcId = this.gcId;
        session.gpgId = this.gpgId;
        session.agcId = this.agcId;
        session.name = this.name;
        session.emailId = this.emailId;
        if (loginTermsList != null) {
            // Re-parsing with a TypeToken keeps the element type as NXToyTerm instead of generic
            // maps; the guard above leaves a null list null in the copy.
            session.loginTermsList = (List<NXToyTerm>) NXJsonUtil.fromObject(NXJsonUtil.toJsonString(this.loginTermsList),
                    new TypeToken<List<NXToyTerm>>() {
                    }.getType());
        }
        session.nexonSn = this.nexonSn;
        session.nexonAuthLevel = this.nexonAuthLevel;
        session.nexonNickName = this.nexonNickName;
        session.maskedEmailId = this.maskedEmailId;
        session.displayName = this.displayName;
        if (this.pendingAuthInfo != null) {
            session.pendingAuthInfo = this.pendingAuthInfo.copy();
        }
        return session;
    }

    public void setPendingAuthInfo(NXPProviderAuthenticationInfo authInfo) {
        this.pendingAuthInfo = authInfo;
    }

    public NXPProviderAuthenticationInfo getPendingAuthInfo() {
        return this.pendingAuthInfo;
    }

    public String getNpaCode() {
        return this.npacode == null ? "" : this.npacode;
    }

    public void setNpaCode(String npaCode) {
        this.npacode = npaCode;
    }

    public void setGcId(String gcId) {
        this.gcId = gcId;
    }

    public String getGcId() {
        return this.gcId;
    }

    public void setGpgId(String gpgId) {
        this.gpgId = gpgId;
    }

    public String getGpgId() {
        return this.gpgId;
    }

    public void setAgcId(String agcId) {
        this.agcId = agcId;
    }

    public String getAgcId() {
        return this.agcId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmailId() {
        return this.emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getName() {
        return this.name;
    }

    public void setLoginTermsList(List<NXToyTerm> loginTermsList) {
        this.loginTermsList = loginTermsList;
    }

    public List<NXToyTerm> getLoginTermsList() {
        return this.loginTermsList;
    }

    public long getNexonSn() {
        return this.nexonSn;
    }

    public void setNexonSn(long nexonSn) {
        this.nexonSn = nexonSn;
    }

    public int getNexonAuthLevel() {
        return this.nexonAuthLevel;
    }

    public void setNexonAuthLevel(int nexonAuthLevel) {
        this.nexonAuthLevel = nexonAuthLevel;
    }

    public String getNexonNickName() {
        return this.nexonNickName;
    }

    public void setNexonNickName(String nexonNickName) {
        this.nexonNickName = nexonNickName;
    }

    public String getMaskedEmailId() {
        return this.maskedEmailId;
    }

    public void setMaskedEmailId(String maskedEmailId) {
        this.maskedEmailId = maskedEmailId;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Builds an ordered map for logging. emailAccountId and emailId go through the masking helper,
     * and externalAuthToken is replaced with the literal "hidden". pendingAuthInfo is left out.
     * The session manager embeds this string in its own toString.
     */
    @Override
    public String toString() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();

        map.put("npsn", npsn);
        map.put("nptoken", nptoken);
        map.put("serviceId", serviceId);
        map.put("umKey", umKey);
        map.put("emailAccountId", NXStringUtil.getMaskedEmail(emailAccountId));
        map.put("type", type);
        map.put("externalAuthId", externalAuthId);
        map.put("externalAuthToken", "hidden");
        map.put("npacode", npacode);
        map.put("gcId", gcId);
        map.put("gpgId", gpgId);
        map.put("agcId", agcId);
        map.put("name", name);
        map.put("emailId", NXStringUtil.getMaskedEmail(emailId));
        map.put("loginTermsList", loginTermsList);
        map.put("nexonSn", nexonSn);
        map.put("nexonAuthLevel", nexonAuthLevel);
        map.put("nexonNickName", nexonNickName);
        map.put("maskedEmailId", maskedEmailId);
        map.put("displayName", displayName);

        return NXJsonUtil.toJsonString(map);
    }
}
