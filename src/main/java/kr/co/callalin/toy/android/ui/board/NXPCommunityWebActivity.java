/*
 * Shows the community web layout and loads the URL from the intent's "url" extra into its
 * NXPWebView. A missing view, missing intent or empty URL leaves the page unloaded.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.toy.android.ui.web.NXPWebView;

public class NXPCommunityWebActivity extends Activity {
    /**
     * Extra key that callers use to pass the page address.
     */
    public static final String KEY_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nxp_community_web_activity);

        NXPWebView webView = (NXPWebView)findViewById(R.id.web_view);
        if(webView == null) {
            return;
        }

        Intent intent = getIntent();

        if(intent == null) {
            return;
        }

        String url = intent.getStringExtra(KEY_URL);
        if(NXStringUtil.isNotNull(url)) {
            webView.load(url);
        }
    }
}
