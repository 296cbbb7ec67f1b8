package kr.co.callalin.npaccount.plate.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.model.NXToyBasePlate;

/**
 * The plate of a code, as the service set it up, and the game's rating (its game info button shows it).
 */
public class NXToyPlateInfoResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet extends NXClassInfo {
        public NXToyBasePlate plate;
        public String grbRating;
    }
}
