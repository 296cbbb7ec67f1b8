/*
 * Delivers generic NPListener results to native as JSON, together with the resultType given at
 * construction. For certain result classes, known numeric fields are first rewritten as JSON
 * strings by replaceNumberToString, so native receives them quoted. The pointer check, the
 * one-shot clearing under isNeedFree and the release in finalize follow the same pattern as the
 * other bridges in this package.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.auth.result.NXToyLeaderboardScoreResult;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;
import kr.co.callalin.npaccount.auth.result.NXToyUserInfoResult;
import kr.co.callalin.toy.listener.NPListener;

public class NXPListenerJNISupport implements NPListener {
    /**
     * NDK쪽에서 넘어온 pointer 값을 보관함
     */
    private long nativePtr;
    /**
     * 결과를 끝으로 더이상 사용하지 않는 jni객체인지 여부를 보관함. true인 경우 답을 넘겨준 후 nativePtr을 0으로 변경함
     */
    private boolean isNeedFree = false;
    /**
     * 결과와 함께 NDK로 넘겨주는 결과의 Type
     */
    private int resultType;

    public NXPListenerJNISupport(long nativePtr, int resultType) {
        this.nativePtr = nativePtr;
        this.resultType = resultType;
    }

    public void setIsNeedFree(boolean isNeedFree) {
        this.isNeedFree = isNeedFree;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (nativePtr != 0) {
                Finalize(nativePtr);
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * Finds the first occurrence of key, which includes its quotes and colon. It then reads the
     * run made of an optional leading minus and the digits right after it, and quotes every
     * occurrence of that exact key and number. Example: for {"npSN":12345,"x":1} with key "npSN":
     * (quotes and colon included), keyIndex 1 plus length 7 gives index 8. The digits run to index
     * 13, npsn is 12345, and the result is {"npSN":"12345","x":1}. A missing key, a quoted value
     * or a non-numeric value returns the input unchanged.
     */
    public String replaceNumberToString(String jsonString, String key) {
        int keyIndex = jsonString.indexOf(key);
        if (keyIndex < 0) {
            return jsonString;
        }
        int fNPSNIndex = keyIndex + key.length();
        if (jsonString.charAt(fNPSNIndex) == '"') {
            return jsonString;
        }
        if (jsonString.charAt(fNPSNIndex) == '-' || Character.isDigit(jsonString.charAt(fNPSNIndex))) {
            int lastIndex = fNPSNIndex +1;
            while (true) {
                if (Character.isDigit(jsonString.charAt(lastIndex))) {
                    ++lastIndex;
                } else {
                    break;
                }
            }
            String npsn = jsonString.substring(fNPSNIndex, lastIndex);
            // replaceAll takes a regex, but the key and number contain only quotes, a colon,
            // letters, digits and a minus, which all match literally.
            return jsonString.replaceAll(key+npsn, key+"\""+npsn+"\"");
        } else {
            return jsonString;
        }
    }

    @Override
    public void onResult(NXToyResult result) {
        if (result == null) return;

        if (nativePtr == 0) return;

        String json = null;
        try {
            json = NXJsonUtil.toJsonString(result);
        } catch (Exception e) {
            // Unlike the other bridges, json is set to "{}" only on failure; the key rewriting
            // below then finds nothing and leaves it unchanged.
            json = "{}";
            ToyLog.d("Failed to convert result to json string : " + result);
            e.printStackTrace();
        }
        // Only the first matching class applies; a result of any other type is sent without
        // rewriting.
        if (result instanceof NXToyLoginResult){
            json= replaceNumberToString (json,"\"npSN\":");
        }else if (result instanceof NXToyUserInfoResult){
            json= replaceNumberToString (json,"\"npsn\":");
            json= replaceNumberToString (json,"\"NexonSN\":");
        }else if (result instanceof NXToyLeaderboardScoreResult){
            json= replaceNumberToString (json,"\"rank\":");
            json= replaceNumberToString (json,"\"rawScore\":");
            json= replaceNumberToString (json,"\"timestampMillis\":");
        }else if (result instanceof NXToyNexonSNResult){
            json= replaceNumberToString (json,"\"nexonSN\":");
        }

        OnResult(nativePtr, resultType, json);

        if (isNeedFree) {
            nativePtr = 0;
        }
    }

    public static native void Finalize(long ptr);

    public static native void OnResult(long ptr, int resultType, String jsonString);
}
