package kr.co.callalin.npaccount.board.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The answer of closing the custom web overlay.
 */
public class NXCloseCustomWebResult extends NXToyResult {
}
