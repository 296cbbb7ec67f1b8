/*
 * Callback given a package name to set up configuration info.
 */
package com.callalin.nexonanalyticssdk.callback;

public interface NxConfigurationSetupCallback {
    public void setupConfigurationInfo(String packageName);
}
