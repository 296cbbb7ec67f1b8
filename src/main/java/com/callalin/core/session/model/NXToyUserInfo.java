/*
 * Plain data record of a user's profile fields and tokens, all public. The session manager stores
 * it as JSON under "snsUserinfo" and logs it through the parent class's toMap. copyFrom merges
 * another record into this one field by field.
 */
package com.callalin.core.session.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

public class NXToyUserInfo extends NXClassInfo {
    public int memType;
    public long npsn;
    public String subID;
    public String pictureUrl;
    public String name;
    public String memID;
    public int age_range_max;
    public int age_range_min;
    public String email;
    public int gender;
    public String birthDay;
    public String firstName;
    public String middleName;
    public String lastName;
    public String gcid;
    public String gpgId;
    public String agcId;
    public String thirdPartyToken;
    public String fbBizToken;
    public String signUpCountry;

    public NXToyUserInfo() {

    }

    /**
     * Numeric fields are always overwritten, but each string is copied only when the source value
     * is non-null, so a null in the source keeps this object's current value. For example, copying
     * a record whose email is null onto one that has an email leaves that email in place. Passing
     * null throws NullPointerException on the first field access.
     */
    public void copyFrom(NXToyUserInfo userInfo) {
        this.memType = userInfo.memType;
        this.npsn = userInfo.npsn;

        if (userInfo.subID != null) {
            // new String makes a distinct String object with the same characters, so the two
            // records share no String instances.
            this.subID = new String(userInfo.subID);
        }

        if (userInfo.pictureUrl != null) {
            this.pictureUrl = new String(userInfo.pictureUrl);
        }

        if (userInfo.name != null) {
            this.name = new String(userInfo.name);
        }

        if (userInfo.memID != null) {
            this.memID = new String(userInfo.memID);
        }

        this.age_range_max = userInfo.age_range_max;
        this.age_range_min = userInfo.age_range_min;
        if (userInfo.email != null) {
            this.email = new String(userInfo.email);
        }

        this.gender = userInfo.gender;
        if (userInfo.birthDay != null) {
            this.birthDay = new String(userInfo.birthDay);
        }

        if (userInfo.firstName != null) {
            this.firstName = new String(userInfo.firstName);
        }

        if (userInfo.middleName != null) {
            this.middleName = new String(userInfo.middleName);
        }

        if (userInfo.lastName != null) {
            this.lastName = new String(userInfo.lastName);
        }

        if (userInfo.gcid != null) {
            this.gcid = new String(userInfo.gcid);
        }

        if (userInfo.gpgId != null) {
            this.gpgId = new String(userInfo.gpgId);
        }

        if (userInfo.agcId != null) {
            this.agcId = new String(userInfo.agcId);
        }

        if (userInfo.thirdPartyToken != null) {
            this.thirdPartyToken = new String(userInfo.thirdPartyToken);
        }

        if (userInfo.fbBizToken != null) {
            this.fbBizToken = new String(userInfo.fbBizToken);
        }

        if (userInfo.signUpCountry != null) {
            this.signUpCountry = new String(userInfo.signUpCountry);
        }
    }
}
