package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

/**
 * A policy as policy API version 1 lists it: its code (the user's state of it), its terms and whether they are agreed.
 */
public class NXToyPolicy extends NXClassInfo {
    public int code;
    public List<NXToyTerm> terms;
    public int isTermsAgree;
}
