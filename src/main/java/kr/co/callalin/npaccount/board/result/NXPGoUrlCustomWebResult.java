package kr.co.callalin.npaccount.board.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The answer of loading a url in the custom web overlay (when it finished or failed).
 */
public class NXPGoUrlCustomWebResult extends NXToyResult {
}
