package kr.co.callalin.npaccount.web.listener;

import kr.co.callalin.npaccount.web.result.NXPToyWebResult;

public interface NXPWebListener {
    void onResult(NXPToyWebResult result);
}
