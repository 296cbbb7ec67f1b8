package kr.co.callalin.android.sns.nxarena.api.request;

/**
 * Mails a verification code to the Arena account that forgot its password.
 */
public class NXPSendVerificationCodeForArenaAccountResetPasswordRequest extends NXPArenaRequest {

    public NXPSendVerificationCodeForArenaAccountResetPasswordRequest(String email, String locale) {
        super("sendVerificationCodeForResetPassword.nx", "email", email, "locale", locale);
    }
}
