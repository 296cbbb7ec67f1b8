package kr.co.callalin.android.sns.nxarena.api.request;

/**
 * Sets the new password of an Arena account with the mailed code.
 */
public class NXPVerifyArenaAccountForResetPasswordRequest extends NXPArenaRequest {

    public NXPVerifyArenaAccountForResetPasswordRequest(String code, String email, char[] password, String locale) {
        super("verifyForResetPassword.nx", "code", code, "email", email, "passwd", hash(password), "locale", locale);
    }
}
