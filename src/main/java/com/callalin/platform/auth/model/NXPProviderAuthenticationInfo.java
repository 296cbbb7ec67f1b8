/*
 * Holds the credentials of one provider login: login type, id, password characters, email and
 * optional tokens, plus a withdrawal expiry and a gcid set later. Password input is kept as a char
 * array that clearPasswordChars zeroes and drops. copy builds an independent instance with its own
 * array, and toString emits JSON with the password replaced and the email masked.
 */
package com.callalin.platform.auth.model;

import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class NXPProviderAuthenticationInfo {
    private int loginType;
    private String id;
    /**
     * Owned by this object: the char[] constructors copy the caller's array, so clearing this one
     * leaves the caller's copy untouched, and the reverse.
     */
    private char[] passwordChars;
    private String email;
    private String fbBizToken;
    private String gcid;
    private String password;
    private Integer withdrawExpiresIn;
    private String encryptedMemberSN;
    private String naverAccessToken;

    public NXPProviderAuthenticationInfo(int loginType, String id, String pw) {
        this(loginType, id, pw, null);
    }

    public NXPProviderAuthenticationInfo(int loginType, String id, String pw, String email) {
        this(loginType, id, pw, email, null);
    }

    public NXPProviderAuthenticationInfo(int loginType, String id, String pw, String email, String fbBizToken) {
        this(loginType, id, pw, email, fbBizToken, null);
    }

    public NXPProviderAuthenticationInfo(int loginType, String id, String pw, String email, String fbBizToken, String encryptedMemberSN) {
        this.loginType = loginType;
        this.id = id;
        this.email = email;
        this.fbBizToken = fbBizToken;
        // pw must not be null here, unlike in the char[] constructors, which leave passwordChars
        // null.
        this.passwordChars = pw.toCharArray();
        this.encryptedMemberSN = encryptedMemberSN;
    }

    public NXPProviderAuthenticationInfo(int loginType, String id, char[] pw) {
        this(loginType, id, pw, null);
    }

    public NXPProviderAuthenticationInfo(int loginType, String id, char[] pw, String email) {
        this(loginType, id, pw, email, null);
    }

    /**
     * Leaves encryptedMemberSN null; the six-argument char[] form is the one that sets it.
     */
    public NXPProviderAuthenticationInfo(int loginType, String id, char[] pw, String email, String fbBizToken) {
        this.loginType = loginType;
        this.id = id;
        if (pw != null) {
            this.passwordChars = Arrays.copyOf(pw, pw.length);
        }
        this.email = email;
        this.fbBizToken = fbBizToken;
    }

    public NXPProviderAuthenticationInfo(int loginType, String id, char[] pw, String email, String fbBizToken, String encryptedMemberSN) {
        this.loginType = loginType;
        this.id = id;
        if (pw != null) {
            this.passwordChars = Arrays.copyOf(pw, pw.length);
        }
        this.email = email;
        this.fbBizToken = fbBizToken;
        this.encryptedMemberSN = encryptedMemberSN;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getId() {
        return id;
    }

    /**
     * A non-blank password string wins and is returned as a fresh array. Otherwise the stored
     * array itself is returned, so a caller who edits it, or a later clearPasswordChars, changes
     * the same characters.
     */
    public char[] getPasswordChars() {
        if (NXStringUtil.isNotBlank(this.password)) {
            return password.toCharArray();
        }

        return passwordChars;
    }

    public String getEmail() {
        return email;
    }

    public String getFbBizToken() {
        return fbBizToken;
    }

    public void clearPasswordChars() {
        if (passwordChars != null) {
            // Zeroing before dropping the reference means any holder of the array from
            // getPasswordChars sees only '\0' afterwards; from then on the getter returns null.
            Arrays.fill(passwordChars, '\0');
            passwordChars = null;
        }
    }

    public void setWithdrawExpiresIn(Integer withdrawExpiresIn) {
        this.withdrawExpiresIn = withdrawExpiresIn;
    }

    public Integer getWithdrawExpiresIn() {
        return withdrawExpiresIn;
    }

    public void setGcid(String gcid) {
        this.gcid = gcid;
    }

    public String getGcid() {
        return this.gcid;
    }
    
    public String getEncryptedMemberSN() {
    	return encryptedMemberSN;
    }

    public NXPProviderAuthenticationInfo copy() {
        char[] passwordCharsTmp = null;
        // The new instance gets a fresh array, so clearing either object's password leaves the
        // other's intact.
        if (NXStringUtil.isNotEmpty(this.password)) {
            passwordCharsTmp = password.toCharArray();
        } else if (this.passwordChars != null) {
            passwordCharsTmp = Arrays.copyOf(this.passwordChars, this.passwordChars.length);
        }

        // Goes through the six-argument char[] constructor, which copies the array once more and
        // keeps a null password null. Expiry and gcid are set afterwards because no constructor
        // takes them.
        NXPProviderAuthenticationInfo loginInfo = new NXPProviderAuthenticationInfo(loginType, id, passwordCharsTmp, email, fbBizToken, encryptedMemberSN);
        loginInfo.setWithdrawExpiresIn(this.withdrawExpiresIn);
        loginInfo.setGcid(gcid);
        return loginInfo;
    }

    @Override
    public String toString() {
        Map<String, Object> map = new HashMap<>();
        map.put("loginType", this.loginType);
        map.put("id", id);
        // The password never enters the map; only the literal "hidden" does.
        map.put("pw", "hidden");
        map.put("email", NXStringUtil.getMaskedEmail(this.email));
        map.put("fbBizToken", fbBizToken);
        map.put("withdrawExpiresIn", this.withdrawExpiresIn);
        map.put("encryptedMemberSN", this.encryptedMemberSN);
        return NXJsonUtil.toJsonString(map);
    }
}
