/*
 * Holds the settings of a permission request: popup title, caution text, image and prefix flags,
 * and a map of permission names to NXPPermission objects. The map keeps insertion order. Objects
 * are built through the nested Builder. The two toArray methods walk the same map in key order.
 * For maps filled only by the Builder, which never stores a null value, index i of the names array
 * and index i of the results array refer to the same permission.
 */
package kr.co.callalin.mdev.android.permission;

import java.util.LinkedHashMap;
import java.util.Set;

public class NXPRequestPermissionInfo {

    private String title;// add title at global popup
    private String cautionText;// add expain of reason that need to agree at global popup
    private boolean visibleImage;// add logo if true

    private boolean visiblePrefix;

    private LinkedHashMap<String, NXPPermission> requestPermissionsHashMap;

    @Override
    public String toString() {
        return "title: " + title +
                ", cautionText: " + cautionText +
                ", visibleImage: " + visibleImage +
                ", visiblePrefix: " + visiblePrefix +
                ", permissions: " + requestPermissionsHashMap.toString();
    }

    /**
     * The builder's map is stored as is, not copied. Further addPermission calls on the same
     * builder after build() also change this object's permissions.
     */
    public NXPRequestPermissionInfo(final Builder builder) {
        this.title = builder.title;
        this.cautionText = builder.cautionText;
        this.visiblePrefix = builder.visiblePrefix;
        this.visibleImage = builder.visibleImage;
        this.requestPermissionsHashMap = builder.requestPermissionsHashMap;
    }

    public String getTitle() {
        return title;
    }

    public String getCautionText() {
        return cautionText;
    }

    public boolean getVisiblePrefix() {
        return visiblePrefix;
    }

    public boolean getVisibleImage() {
        return visibleImage;
    }

    /**
     * Returns the live map, so changes made through it show up in both toArray methods and in
     * toString.
     */
    public LinkedHashMap<String, NXPPermission> getRequestPermissionsHashMap() {
        return requestPermissionsHashMap;
    }

    public String[] toArrayRequestPermissions() {
        // A null or empty map yields a zero-length array, never null.
        if (requestPermissionsHashMap == null || requestPermissionsHashMap.isEmpty())
            return new String[0];

        Set<String> permissionSet = requestPermissionsHashMap.keySet();
        // Keys come out in the order they were first added: adding CAMERA and then RECORD_AUDIO
        // yields ["CAMERA", "RECORD_AUDIO"].
        return permissionSet.toArray(new String[permissionSet.size()]);
    }

    public int[] toArrayRequestPermissionResults() {
        if (requestPermissionsHashMap == null || requestPermissionsHashMap.isEmpty())
            return new int[0];

        int count = 0;
        int[] permissionResults = new int[requestPermissionsHashMap.size()];
        for (NXPPermission npPermission : requestPermissionsHashMap.values()) {
            // The array is sized to the whole map. A skipped null entry leaves an unused 0 at the
            // end of the array instead of shrinking it.
            if (npPermission == null) continue;
            permissionResults[count++] = npPermission.getGrantResult();
        }

        return permissionResults;
    }

    public static class Builder {
        private String title;
        private String cautionText;
        /**
         * Both visibility flags start as true, so the prefix and image are shown unless the
         * matching setter turns them off.
         */
        private boolean visiblePrefix = true; // default value is true;
        private boolean visibleImage = true;
        private LinkedHashMap<String, NXPPermission> requestPermissionsHashMap = new LinkedHashMap<>();

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCautionText(String cautionText) {
            this.cautionText = cautionText;
            return this;
        }

        public Builder setVisiblePrefix(boolean visiblePrefix) {
            this.visiblePrefix = visiblePrefix;
            return this;
        }

        public Builder setVisibleImage(boolean visibleImage) {
            this.visibleImage = visibleImage;
            return this;
        }

        public Builder addPermission(String permission) {
            // Adding a name that is already present replaces its NXPPermission but keeps the
            // name's first position, because re-putting a key in a LinkedHashMap does not change
            // the order.
            if (requestPermissionsHashMap != null)
                requestPermissionsHashMap.put(permission, new NXPPermission(permission));

            return this;
        }

        public Builder addPermission(String permission, int description) {
            if (requestPermissionsHashMap != null)
                requestPermissionsHashMap.put(permission, new NXPPermission(permission, description));

            return this;
        }

        public Builder addPermission(String permission, int description, String cautionText) {
            if (requestPermissionsHashMap != null)
                requestPermissionsHashMap.put(permission, new NXPPermission(permission, description, cautionText));

            return this;
        }

        /**
         * Each call makes a new info object, but every object built from one builder shares that
         * builder's single map.
         */
        public NXPRequestPermissionInfo build() {
            return new NXPRequestPermissionInfo(this);
        }
    }

}
