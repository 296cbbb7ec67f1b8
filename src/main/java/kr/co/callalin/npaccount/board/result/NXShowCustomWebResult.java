package kr.co.callalin.npaccount.board.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The answer of showing the custom web overlay.
 */
public class NXShowCustomWebResult extends NXToyResult {
}
