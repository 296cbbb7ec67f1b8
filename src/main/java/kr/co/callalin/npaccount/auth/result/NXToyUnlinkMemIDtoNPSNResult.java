package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The answer of unlinking a membership id from the user.
 */
public class NXToyUnlinkMemIDtoNPSNResult extends NXToyResult {
}
