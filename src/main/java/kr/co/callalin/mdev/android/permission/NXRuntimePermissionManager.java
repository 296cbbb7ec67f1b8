package kr.co.callalin.mdev.android.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.NXPFinalizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kr.co.callalin.npaccount.listener.NPRuntimePermissionListener;

/**
 * Asks Android for the runtime permissions the game names and answers the listener with a grant result for each:
 * those already granted aren't asked again, and with nothing to ask the answer comes at once. The activity's
 * onRequestPermissionsResult (ToyActivity hands it on through NPAccount) completes a request of the same code.
 */
public class NXRuntimePermissionManager {

    private static volatile NXRuntimePermissionManager instance;

    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
        }
    };

    /** A request sent to Android, waiting for its result. */
    private static class PendingRequest {
        final Context context;
        final String[] permissions;
        final NXPRequestPermissionInfo info;
        final NPRuntimePermissionListener listener;

        PendingRequest(Context context, String[] permissions, NXPRequestPermissionInfo info, NPRuntimePermissionListener listener) {
            this.context = context;
            this.permissions = permissions;
            this.info = info;
            this.listener = listener;
        }
    }

    private final Map<Integer, PendingRequest> pendingRequests = new ConcurrentHashMap<>();

    private NXRuntimePermissionManager() {
    }

    public static NXRuntimePermissionManager getInstance() {
        if (instance == null) {
            synchronized (NXRuntimePermissionManager.class) {
                if (instance == null) {
                    instance = new NXRuntimePermissionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Asks for the permissions; if Android says the user should be told why, the rationale message is shown first.
     */
    public void requestPermissions(Activity activity, String[] permissions, int requestCode, String rationaleMsg, NPRuntimePermissionListener listener) {
        ToyLog.d("requestPermissions(). permissions:" + Arrays.toString(permissions) + ", requestCode:" + requestCode);
        String[] notGranted = request(activity, permissions, null, requestCode, listener);
        if (notGranted == null) {
            return;
        }

        boolean showRationale = false;
        for (String permission : notGranted) {
            showRationale |= activity.shouldShowRequestPermissionRationale(permission);
        }
        if (showRationale && NXStringUtil.isNotEmpty(rationaleMsg)) {
            showPopup(activity, null, rationaleMsg, notGranted, requestCode);
        } else {
            activity.requestPermissions(notGranted, requestCode);
        }
    }

    /**
     * Asks for the permissions of the info; its title and caution text, if it has them, are shown first.
     */
    public void requestPermissions(Activity activity, NXPRequestPermissionInfo info, int requestCode, NPRuntimePermissionListener listener) {
        ToyLog.d("requestPermissions(). info:" + info + ", requestCode:" + requestCode);
        String[] permissions = info == null ? null : info.toArrayRequestPermissions();
        String[] notGranted = request(activity, permissions, info, requestCode, listener);
        if (notGranted == null) {
            return;
        }

        if (NXStringUtil.isNotEmpty(info.getTitle()) || NXStringUtil.isNotEmpty(info.getCautionText())) {
            showPopup(activity, info.getTitle(), info.getCautionText(), notGranted, requestCode);
        } else {
            activity.requestPermissions(notGranted, requestCode);
        }
    }

    /**
     * The result of the activity's request: the waiting listener gets every permission it asked for.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PendingRequest request = pendingRequests.remove(requestCode);
        if (request == null) {
            ToyLog.d("onRequestPermissionsResult(). no request of code " + requestCode);
            return;
        }
        List<String> answered = permissions == null ? new ArrayList<String>() : Arrays.asList(permissions);
        int[] results = new int[request.permissions.length];
        for (int i = 0; i < results.length; i++) {
            int index = answered.indexOf(request.permissions[i]);
            results[i] = (index >= 0 && grantResults != null && index < grantResults.length)
                    ? grantResults[index]
                    : request.context.checkSelfPermission(request.permissions[i]);
        }
        answer(request, requestCode, results);
    }

    /**
     * Registers the request and returns the permissions still to ask Android for; with none, answers at once and
     * returns null.
     */
    private String[] request(Activity activity, String[] permissions, NXPRequestPermissionInfo info, int requestCode, NPRuntimePermissionListener listener) {
        if (permissions == null) {
            permissions = new String[0];
        }
        PendingRequest request = new PendingRequest(activity.getApplicationContext(), permissions, info, listener);

        List<String> notGranted = new ArrayList<>();
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            results[i] = activity.checkSelfPermission(permissions[i]);
            if (results[i] != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permissions[i]);
            }
        }
        if (notGranted.isEmpty()) {
            answer(request, requestCode, results);
            return null;
        }
        pendingRequests.put(requestCode, request);
        return notGranted.toArray(new String[0]);
    }

    private void answer(PendingRequest request, int requestCode, int[] grantResults) {
        ToyLog.d("requestPermissions() result. permissions:" + Arrays.toString(request.permissions) + ", grantResults:" + Arrays.toString(grantResults));
        if (request.info != null) {
            for (int i = 0; i < request.permissions.length; i++) {
                NXPPermission permission = request.info.getRequestPermissionsHashMap().get(request.permissions[i]);
                if (permission != null) {
                    permission.setGrantResult(grantResults[i]);
                }
            }
        }
        if (request.listener != null) {
            request.listener.onResult(requestCode, request.permissions, grantResults);
        }
    }

    private void showPopup(final Activity activity, String title, String message, final String[] permissions, final int requestCode) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.requestPermissions(permissions, requestCode);
                    }
                })
                .show();
    }
}
