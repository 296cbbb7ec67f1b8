package com.callalin.platform.store.billing.vendor;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.NXPFinalizer;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;

/**
 * Holds the vendor (the store's billing library) of the app's store type. A store whose library is not in the app
 * has no vendor: the store then answers StoreLibraryNotFound.
 */
public class VendorHolder {
    private static final String GOOGLE_PLAY_VENDOR = "com.callalin.platform.store.vendor.GooglePlayBillingManager";

    private static VendorHolder instance;

    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            if (instance != null && instance.vendorInterface != null) {
                instance.vendorInterface.dispose();
            }
            instance = null;
        }
    };

    private String storeType;
    private VendorInterface vendorInterface;

    public static synchronized VendorHolder getInstance() {
        if (instance == null) {
            instance = new VendorHolder();
        }
        return instance;
    }

    /**
     * @param storeType the app's store type, upper case (GOOGLE...)
     */
    public synchronized void initialize(String storeType) {
        if (vendorInterface != null && storeType.equals(this.storeType)) {
            return;
        }
        this.storeType = storeType;
        this.vendorInterface = null;

        String vendorClassName = "GOOGLE".equals(storeType) ? GOOGLE_PLAY_VENDOR : null;
        if (vendorClassName == null) {
            ToyLog.d("No vendor for store type:" + storeType);
            return;
        }

        try {
            vendorInterface = (VendorInterface) Class.forName(vendorClassName).newInstance();
        } catch (Exception e) {
            ToyLog.e("Store library not found. vendor:" + vendorClassName + ", exception:" + e);
        }
    }

    public VendorInterface getVendorInterface() {
        return vendorInterface;
    }
}
