package kr.co.callalin.toy.listener;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The game's listener for a job's result.
 */
public interface NPListener {
    void onResult(NXToyResult result);
}
