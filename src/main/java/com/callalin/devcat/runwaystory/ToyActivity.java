/*
 * Hosts the Unity player and forwards activity creation, new intents, permission results and
 * activity results to the NPAccount instance for this activity. Back presses are swallowed.
 */
package com.callalin.devcat.runwaystory;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

import kr.co.callalin.npaccount.NPAccount;

public class ToyActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // super.onCreate runs first, so the Unity activity is created before NPAccount sees it and
        // its saved state.
        NPAccount.getInstance(this).onActivityCreated(this, savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The instance is looked up on each callback rather than kept in a field.
        NPAccount.getInstance(this).onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go only to NPAccount; the base class is not called here.
        NPAccount.getInstance(this).onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode, data);
        NPAccount.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // instead of calling UnityPlayerActivity.onBackPressed()
    }
}
