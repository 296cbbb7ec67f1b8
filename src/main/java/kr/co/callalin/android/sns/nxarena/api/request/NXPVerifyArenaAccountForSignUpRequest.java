package kr.co.callalin.android.sns.nxarena.api.request;

/**
 * Verifies a new Arena account (or a new device of it) with the mailed code.
 */
public class NXPVerifyArenaAccountForSignUpRequest extends NXPArenaRequest {

    public NXPVerifyArenaAccountForSignUpRequest(String code, String email) {
        super("verifyForSignUp.nx", "code", code, "email", email);
    }
}
