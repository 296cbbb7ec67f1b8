package kr.co.callalin.npaccount.board.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.board.result.model.NXToyCommunityHome;

/**
 * The community of the service: its alias (the first path segment of its pages) and its home.
 */
public class NXToyGetCommunityResult extends NXToyResult {
    public String alias;
    public NXToyCommunityHome home;
}
