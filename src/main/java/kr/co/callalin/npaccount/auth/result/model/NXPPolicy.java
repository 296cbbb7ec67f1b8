package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

/**
 * A policy: its type (1 phone number, 3 funds settlement), the user's status (1 granted, 2 denied, 0 unknown) and
 * the terms it rests on.
 */
public class NXPPolicy extends NXClassInfo {
    private int type;
    private int status;
    private List<NXToyTerm> terms;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTermsList(List<NXToyTerm> terms) {
        this.terms = terms;
    }
}
