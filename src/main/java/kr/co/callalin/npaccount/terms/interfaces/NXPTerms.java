package kr.co.callalin.npaccount.terms.interfaces;

import android.app.Activity;

import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

import kr.co.callalin.toy.listener.NPListener;

/**
 * One version of the terms API: the service's terms, the screens that ask the user to agree, the agreement.
 */
public interface NXPTerms {
    void getTermsList(NPListener listener);

    void showPreAgreement(Activity activity, NPListener listener);

    void show(Activity activity, List<NXToyTerm> termItems, boolean isCancelConfirm, NPListener listener);

    void agree(Activity activity, List<NXToyTerm> termItems, NPListener listener);

    void agreeTermsWithoutUpdateToyToken(List<NXToyTerm> termItems, NPListener listener);
}
