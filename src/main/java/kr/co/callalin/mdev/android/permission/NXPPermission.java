package kr.co.callalin.mdev.android.permission;

import android.content.pm.PackageManager;

/**
 * One permission of an NXPRequestPermissionInfo: its name, what the popup says of it, and the grant result the
 * request got (denied until it is granted).
 */
public class NXPPermission {

    private String permission;
    private int description;
    private String cautionText;
    private int grantResult = PackageManager.PERMISSION_DENIED;

    public NXPPermission(String permission) {
        this.permission = permission;
    }

    public NXPPermission(String permission, int description) {
        this(permission);
        this.description = description;
    }

    public NXPPermission(String permission, int description, String cautionText) {
        this(permission, description);
        this.cautionText = cautionText;
    }

    public String getPermission() {
        return permission;
    }

    public int getDescription() {
        return description;
    }

    public String getCautionText() {
        return cautionText;
    }

    public int getGrantResult() {
        return grantResult;
    }

    public void setGrantResult(int grantResult) {
        this.grantResult = grantResult;
    }

    @Override
    public String toString() {
        return "permission: " + permission + ", description: " + description + ", cautionText: " + cautionText
                + ", grantResult: " + grantResult;
    }
}
