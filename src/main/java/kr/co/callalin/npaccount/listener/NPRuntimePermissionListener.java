package kr.co.callalin.npaccount.listener;

/**
 * The answer of NPAccount.requestPermissions: every permission asked for, each with its grant result
 * (PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED).
 */
public interface NPRuntimePermissionListener {
    void onResult(int requestCode, String[] permissions, int[] grantResults);
}
