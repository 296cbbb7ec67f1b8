package kr.co.callalin.mdev.android.web;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.callalin.core.toylog.ToyLog;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.npaccount.listener.NPRuntimePermissionListener;

/**
 * Lets the user pick an image from the device for a web page: asks for the permission to read images (with the
 * given title as the reason), opens the picker and hands the picked uri to the listener (null when none was picked).
 */
public class NXPFileChooser {

    private static final int REQUEST_CODE = 9301;

    public static void show(final Activity activity, String permissionTitle, final NXPFileChooserListener listener) {
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;

        NXRuntimePermissionManager.getInstance().requestPermissions(activity, new String[]{permission}, REQUEST_CODE, permissionTitle,
                new NPRuntimePermissionListener() {
                    @Override
                    public void onResult(int requestCode, String[] permissions, int[] grantResults) {
                        openPicker(activity, listener);
                    }
                });
    }

    private static void openPicker(Activity activity, final NXPFileChooserListener listener) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        NPActivityResultManager.getInstance().registerActivityResultCallback(REQUEST_CODE, new NPActivityResultManager.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                String uri = (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) ? data.getData().toString() : null;
                ToyLog.d("NXPFileChooser picked:" + uri);
                if (listener != null) {
                    listener.onReceiveResult(uri);
                }
            }
        });
        try {
            activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE);
        } catch (Exception e) {
            ToyLog.d("NXPFileChooser cannot open the picker. exception:" + e);
            NPActivityResultManager.getInstance().onActivityResult(REQUEST_CODE, Activity.RESULT_CANCELED, null);
        }
    }
}
