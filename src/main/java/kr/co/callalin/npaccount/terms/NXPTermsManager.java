package kr.co.callalin.npaccount.terms;

import android.app.Activity;
import android.widget.Toast;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyTermResult;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.terms.impl.NXPTermsV1;
import kr.co.callalin.npaccount.terms.interfaces.NXPTerms;
import kr.co.callalin.toy.android.ui.baseplate.NXPTermsListDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The service's terms: the agreement screens, the agreement, the list of terms and the page of each, on the terms
 * API (version 1, the one the SDK has).
 */
public class NXPTermsManager {
    private static NXPTermsManager instance;

    private final NXPTerms terms = new NXPTermsV1();

    public static NXPTermsManager getInstance() {
        if (instance == null) {
            synchronized (NXPTermsManager.class) {
                if (instance == null) {
                    instance = new NXPTermsManager();
                }
            }
        }
        return instance;
    }

    private NXPTermsManager() {
    }

    public void getTermsList(NPListener listener) {
        terms.getTermsList(listener);
    }

    /**
     * Asks the user to agree to the terms not answered yet: before login the agreements are only answered (nothing
     * is sent); a logged-in user's agreement goes to the server. A required term left makes a cancel ask to confirm.
     */
    public void showTermsOfAgree(final Activity activity, final NPListener listener) {
        final NPListener agreeListener = new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (result.requestTag == 0) {
                    result.requestTag = NXToyRequestTag.AgreeTerms.getValue();
                }
                listener.onResult(result);
            }
        };
        if (!NXToyLoginType.isValidLoginType(NXToySessionManager.getInstance().getSession().getType())) {
            terms.showPreAgreement(activity, agreeListener);
            return;
        }
        terms.getTermsList(new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    agreeListener.onResult(result);
                    return;
                }
                List<NXToyTerm> unanswered = new ArrayList<>();
                for (NXToyTerm term : ((NXToyTermResult) result).result.terms) {
                    if (term.isAgree == 0) {
                        unanswered.add(term);
                    }
                }
                terms.show(activity, unanswered, !isAgreeAllRequiredTerms(unanswered), agreeListener);
            }
        });
    }

    /**
     * Shows the list of the service's terms under the title; each opens its page.
     */
    public void showTermsList(final Activity activity, final String title) {
        terms.getTermsList(new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    ToyLog.d("showTermsList(). failed to get the terms:" + result);
                    NXToastUtil.show(activity, result.errorText, Toast.LENGTH_SHORT);
                    return;
                }
                NXPTermsListDialog dialog = NXPTermsListDialog.newInstance(activity, title);
                dialog.setTermsList(((NXToyTermResult) result).result.terms);
                dialog.showDialog(activity, NXPTermsListDialog.TAG);
            }
        });
    }

    public void agree(Activity activity, List<NXToyTerm> termItems, NPListener listener) {
        terms.agree(activity, termItems, listener);
    }

    public void agreeTermsWithoutUpdateToyToken(List<NXToyTerm> termItems, NPListener listener) {
        terms.agreeTermsWithoutUpdateToyToken(termItems, listener);
    }

    /**
     * Opens the page of a term (the page server's terms page).
     */
    public void showTermsDetail(Activity activity, int termID) {
        String url = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Page) + "/terms?termID=" + termID;
        NXBoardManager.getInstance(activity.getApplicationContext()).showWeb(activity, new NXPWebInfo(url), null);
    }

    /**
     * The agreements with the agreement of each policy term applied to the same term.
     */
    public List<NXToyTerm> changeTermsAgreementStatus(List<NXToyTerm> agreeTerms, List<NXToyTerm> policyTerms) {
        Map<Integer, NXToyTerm> policyTermsMap = termsListToTermsMap(policyTerms);
        List<NXToyTerm> changed = new ArrayList<>();
        for (NXToyTerm term : agreeTerms) {
            NXToyTerm policyTerm = policyTermsMap.get(term.termID);
            if (policyTerm != null) {
                term.isAgree = policyTerm.isAgree;
            }
            changed.add(term);
        }
        return changed;
    }

    /**
     * Whether every required (not optional) term is agreed.
     */
    public boolean isAgreeAllRequiredTerms(List<NXToyTerm> termItems) {
        for (NXToyTerm term : termItems) {
            if (term.optional != 1 && term.isAgree != 1) {
                return false;
            }
        }
        return true;
    }

    public Map<Integer, NXToyTerm> termsListToTermsMap(List<NXToyTerm> termItems) {
        Map<Integer, NXToyTerm> map = new HashMap<>();
        for (NXToyTerm term : termItems) {
            map.put(term.termID, term);
        }
        return map;
    }

    /**
     * Tells the user, with the date, what was answered to each optional term shown.
     */
    public void showToastWithTerms(Activity activity, List<NXToyTerm> shownTerms) {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        StringBuilder message = new StringBuilder();
        for (NXToyTerm term : shownTerms) {
            if (term.optional != 1) {
                continue;
            }
            int resId = term.isAgree == 1 ? R.string.npterms_toast_agree : R.string.npterms_toast_disagree;
            message.append(message.length() == 0 ? "" : "\n").append(String.format(localeManager.getString(resId), term.title, date));
        }
        if (message.length() > 0) {
            NXToastUtil.show(activity.getApplicationContext(), message.toString(), Toast.LENGTH_LONG);
        }
    }
}
