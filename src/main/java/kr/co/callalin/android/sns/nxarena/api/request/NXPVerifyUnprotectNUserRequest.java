package kr.co.callalin.android.sns.nxarena.api.request;

/**
 * Reactivates an Arena account with the mailed code and a new password.
 */
public class NXPVerifyUnprotectNUserRequest extends NXPArenaRequest {

    public NXPVerifyUnprotectNUserRequest(String code, String email, char[] password, String locale) {
        super("verifyUnprotectNUser.nx", "code", code, "email", email, "passwd", hash(password), "locale", locale);
    }
}
