/*
 * Holds two popup settings, one for connect and one for disconnect; each starts as a PopupOptions
 * that is enabled with an empty title and message.
 */
package kr.co.callalin.npaccount.sns;

import com.callalin.core.util.NXStringUtil;

public class NXPKakaoOptions {
    private PopupOptions connectPopup = new PopupOptions();
    private PopupOptions disconnectPopup = new PopupOptions();

    public PopupOptions getConnectPopupOptions() {
        return connectPopup;
    }

    /**
     * Stores the reference as given; null is not replaced with a default.
     */
    public void setConnectPopupOptions(PopupOptions connectPopup) {
        this.connectPopup = connectPopup;
    }

    public PopupOptions getDisconnectPopupOptions() {
        return disconnectPopup;
    }

    public void setDisconnectPopupOptions(PopupOptions disconnectPopup) {
        this.disconnectPopup = disconnectPopup;
    }

    public static class PopupOptions {
        private boolean enabled;
        private String title;
        private String message;

        public PopupOptions() {
            this(true, "", "");
        }

        /**
         * Stores title and message exactly as passed, so null can enter here even though setTitle
         * and setMessage store an empty string for blank input.
         */
        public PopupOptions(boolean enabled, String title, String message) {
            this.enabled = enabled;
            this.title = title;
            this.message = message;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            // A value rejected by NXStringUtil.isNotBlank is stored as an empty string, so
            // getTitle returns either the input or an empty string.
            this.title = NXStringUtil.isNotBlank(title) ? title : "";
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = NXStringUtil.isNotBlank(message) ? message : "";
        }
    }
}
