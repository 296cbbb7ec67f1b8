package kr.co.callalin.android.sns.nxarena.api.request;

/**
 * Mails a verification code to reactivate an Arena account.
 */
public class NXPSendEmailForUnprotectNUserRequest extends NXPArenaRequest {

    public NXPSendEmailForUnprotectNUserRequest(String email, String locale) {
        super("sendEmailForUnprotectNUser.nx", "email", email, "locale", locale);
    }
}
