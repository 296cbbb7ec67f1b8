package kr.co.callalin.npaccount.auth.request.model;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.callalin.core.preference.NXToyCommonPreferenceController;

/**
 * The device and account extras that a sign-in sends in its "optional" body.
 */
public class NXToySignInRequestOptionalBody {
    private final String deviceModelName;
    private final String deviceName;
    private final String carrierName;
    private final String emailId;
    private final String fbBizToken;
    private final String encryptedMemberSN;

    public NXToySignInRequestOptionalBody(Context context, String emailId, String fbBizToken, String encryptedMemberSN) {
        String name = context == null ? null : Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        this.deviceModelName = Build.MODEL;
        this.deviceName = name == null ? Build.DEVICE : name;
        this.carrierName = NXToyCommonPreferenceController.getInstance().getCarrierName();
        this.emailId = emailId;
        this.fbBizToken = fbBizToken;
        this.encryptedMemberSN = encryptedMemberSN;
    }

    public String getDeviceModelName() {
        return deviceModelName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getFbBizToken() {
        return fbBizToken;
    }

    public String getEncryptedMemberSN() {
        return encryptedMemberSN;
    }
}
