package kr.co.callalin.android.sns.nxarena.api.request;

/**
 * Changes the password of an Arena account that must reset it, with its current one.
 */
public class NXPSendResetPasswordForSUserRequest extends NXPArenaRequest {

    public NXPSendResetPasswordForSUserRequest(String email, char[] currentPassword, char[] newPassword, String locale) {
        super("sendResetPasswordForSUser.nx", "email", email, "currentPasswd", hash(currentPassword), "passwd", hash(newPassword), "locale", locale);
    }
}
