package kr.co.callalin.android.sns.nxarena.api.request;

/**
 * Mails the verification code of an Arena account again.
 */
public class NXPResendVerificationCodeForArenaAccountSignUpRequest extends NXPArenaRequest {

    public NXPResendVerificationCodeForArenaAccountSignUpRequest(String email, String locale) {
        super("resendVerificationCodeForSignUp.nx", "email", email, "locale", locale);
    }
}
