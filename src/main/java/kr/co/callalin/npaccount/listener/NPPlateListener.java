package kr.co.callalin.npaccount.listener;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Hears what the user did on a plate (NPAccount.showPlate): a button the game handles, or the plate closed.
 */
public interface NPPlateListener {
    void onActionPerformedResult(NXToyResult result);
}
