/*
 * Defines the billing error catalogue, in which each ErrorCode constant pairs a fixed integer
 * value with a fixed message. Billing states in this package build Error objects from these
 * through getValue and getMessage, or by passing the constant itself. Codes are grouped by number
 * range: general and store setup failures in 1000xx, billing, vendor, inventory and promotion
 * failures from 100100 to 100503, and server-reported errors below 100000. A vendor's own numeric
 * result is mapped into this enum by a converter that the caller passes to
 * convertIABCodeToErrorCode.
 */
package com.callalin.platform.store.billing;

/**
 * Holds no state of its own and only namespaces the ErrorCode enum, so code refers to it as
 * Constants.ErrorCode.
 */
public class Constants {
    /**
     * Callers use getValue, not the ordinal, so constants can be reordered. No two constants below
     * share a value, but nothing here checks that, so a new constant needs a number that no other
     * constant uses.
     */
    public enum ErrorCode {
        /**
         * Range 100010 to 100014 covers general failures. The issue states set
         * ServerResponseInvalidError when a reply lacks the stamp id or payload, and
         * OrderFinishState uses ParameterInvalidError for a missing stamp token.
         */
        UnknownError(100010, "unknown error occurred"),
        NetworkError(100011, "network error occurred"),
        InternalParseError(100012, "internal parsing error"),
        ParameterInvalidError(100013, "parameter is invalid"),
        ServerResponseInvalidError(100014, "server response data is invalid"),

        /**
         * Range 100050 to 100055 covers failures in setting up or signing into the store before
         * any billing step runs.
         */
        StoreInitializeFailError(100050, "store can't initialize"),
        StoreUserSettingError(100051, "user setting error occur in nexon store"),
        StoreLibraryNotFound(100052, "cannot find store library."),
        StoreNeedToUpdateError(100053, "please update OneStore service app"),
        StoreNeedToLogin(100054, "please login to OneStore to make purchase"),
        StoreNotSupportCountry(100055, "Purchase on unsupported item in the country was attempted."),

        // Errors occurred during the billing process
        BillingInvalidTransactionStateError(100100, "the billing transaction state is not valid"),
        /**
         * BillingInvalidTransactionStateError, just above, is what Order sets when a transaction's
         * state has no matching first step, after which the order goes to OrderFailState.
         */
        BillingParameterInvalidError(100101, "the billing parameter is invalid"),
        /**
         * Sits at 100110, apart from the 10010x run, so both runs can grow without colliding.
         */
        BillingBreakPointActivated(100110, "activated break point in billing state"),

        // Errors common in VendorInterface
        BillingVendorPurchaseUserCancel(100200, "user canceled in store"),
        /**
         * Range 100200 to 100201 holds results common to every vendor interface, such as a user
         * cancel in the store.
         */
        BillingItemNotVendorConsumedError(100201, "item not consumed at vendor yet"),

        // IABHelperError
        BillingVendorError(100300, "error in store"),
        /**
         * Range 100300 to 100316 holds results reported by the vendor billing helper. It includes
         * BillingIabNotInitializedError, which both issue states set when the store module is not
         * initialized.
         */
        BillingVendorServiceUnavailableError(100301, "service unavailable in store"),
        BillingVendorUnavailableError(100302, "unavailable in store"),
        BillingVendorItemUnavailableError(100303, "item unavailable in store"),
        BillingVendorDeveloperError(100304, "developer error in store"),
        BillingVendorItemNotOwned(100305, "item not owned in store account"),
        BillingVendorAccountInvalidError(100306, "google account is invalid. relogin google account"),
        BillingVendorPaymentMethodError(100307, "Please try again after checking purchasability and payment method. (Contact OneStore)"),
        BillingSecurityError(100308, "purchase was requested from the abnormal application"),
        BillingVendorUndefinedError(100309, "undefined error. (Contact OneStore)"),
        BillingIabNotInitializedError(100310, "IAB not initialized"),
        BillingIabInProgressError(100311, "another IAB operation in progress"),
        BillingVendorServiceTimeout(100312, "the request has reached the maximum timeout before Google Play responds."),
        BillingVendorFeatureNotSupported(100313, "requested feature is not supported by Play Store on the current device."),
        BillingVendorServiceDisconnected(100314, "play Store service is not connected now - potentially transient state."),
        BillingVendorPurchasePendingTransaction(100315, "the purchase is in a PENDING state."),
        BillingVendorPurchaseUnhandledTransaction(100316, "the purchase is in a unhandled state."),

        // VendorProductError
        BillingVendorErrorUnknown(100400, "an unknown or unexpected error occurred"),
        /**
         * Range 100400 to 100413 continues with vendor product, transaction and receipt failures,
         * and 100400 is the catch-all for an unexpected vendor result.
         */
        BillingVendorErrorClientInvalid(100401, "the client is not allowed to perform the attempted action"),
        BillingVendorErrorPaymentInvalid(100402, "one of the payment parameters was not recognized by the Apple App Store"),
        BillingVendorErrorPaymentNotAllowed(100403, "the user is not allowed to authorize payments"),
        BillingVendorErrorProductNotAvailable(100404, "the requested product is not available in the store"),
        BillingVendorErrorInvalidTransactionState(100405, "the vendor transaction state is not valid"),
        BillingVendorNotFoundVendorTransaction(100406, "payment at vendor, could not find payment result"),
        BillingVendorTransactionFinishFailed(100407, "failed to finish vendor transaction"),
        BillingVendorFailedRefreshReceipt(100408, "failed to refresh receipt in app"),
        BillingVendorFailedValidateProductError(100409, "failed to validate product"),
        BillingVendorCantLoadReceipt(100410, "Can't load receipt"),
        BillingVendorNotValidPurchaseIdentifier(100411, "not valid purchase identifiers"),
        BillingVendorNotValidPurchaseReceipt(100412, "not valid receipt"),
        BillingVendorTransactionFailedToRestoreCompleted(100413, "failed to vendor transaction restore completed"),

        // InventoryError
        BillingLocalInventorySaveFailed(100420, "failed to save transaction in local inventory"),
        /**
         * Range 100420 to 100423 covers saving, fetching, finding and deleting transactions kept
         * in the local inventory.
         */
        BillingLocalInventoryFetchFailed(100421, "failed to fetch transaction in local inventory"),
        BillingLocalInventoryNotFoundTransaction(100422, "the transaction does not exist in local inventory"),
        BillingLocalInventoryDeleteFailed(100423, "failed to delete transaction in local inventory"),

        // Cloud service errors
        BillingVendorCloudServicePermissionDenied(100450, "user has not allowed access to cloud service information in Apple App Store."),
        /**
         * Range 100450 to 100458 covers cloud service, privacy and subscription offer failures,
         * and the values stay contiguous across the two comment groups.
         */
        BillingVendorCloudServiceNetworkConnectionFailed(100451, "the device could not connect to the network in Apple App Store."),
        BillingVendorCloudServiceRevoked(100452, "user has revoked permission to use this cloud service in Apple App Store."),
        // Privacy acknowledgement error
        BillingVendorPrivacyAcknowledgementRequired(100453, "The user needs to acknowledge Apple's privacy policy in Apple App Store."),
        BillingVendorUnauthorizedRequestData(100454, "The app is attempting to use SKPayment's requestData property, but does not have the appropriate entitlement in Apple App Store."),
        BillingVendorInvalidOfferIdentifier(100455, "The specified subscription offer identifier is not valid in Apple App Store."),
        BillingVendorInvalidSignature(100456, "The cryptographic signature provided is not valid in Apple App Store."),
        BillingVendorMissingOfferParams(100457, "One or more parameters from SKPaymentDiscount is missing in Apple App Store."),
        BillingVendorInvalidOfferPrice(100458, "The price of the selected offer is not valid (e.g. lower than the current base subscription price) in Apple App Store."),

        //VendorPromotionError
        BillingVendorPromotionFetchOrderFailed(100500, "failed to fetch store promotion order"),
        /**
         * Range 100500 to 100503 covers reading and updating the order and visibility of store
         * promotions.
         */
        BillingVendorPromotionUpdateOrderFailed(100501, "failed to update store promotion order for product ids"),
        BillingVendorPromotionFetchVisibilityFailed(100502, "failed to fetch store promotion visibility for product id"),
        BillingVendorPromotionUpdateVisibilityFailed(100503, "failed to update store promotion visibility for product id"),

        // Toy Error
        NeedToRestoreError(24001, "need to restore. call the restore API"),
        FailedPurchaseVerify(24100, "failed purchase verify"),
        NotConsumedReceipt(24701, "not consumed receipt"),
        AlreadyConsumedReceipt(24702, "already consumed receipt"),
        PurchaseCanceled(24703, "purchase canceled in receipt"),
        ExceedLimitPurchase(24705, "exceed limit of purchase"),
        NotFoundStampId(24706, "can not find stamp id"),
        NotFoundLimitCondition(24708, "can not find purchase condition"),
        InvalidParameter(28001, "invalid parameter"),
        InvalidPurchaseData(29009, "invalid purchase data"),
        InvalidTransactionFlow(29013, "transaction flow is invalid"),
        AlreadyUsedReceipt(29015, "already used receipt"),
        InvalidOrderId(29018, "can not find order id in receipt"),
        AlreadyOwned(29020, "already owned"),
        InvalidSubscriptionId(29023, "invalid subscription id"),
        InvalidSubscriptionReceipt(29024, "invalid subscription receipt"),
        /**
         * The semicolon ends the constant list, so a new constant goes before it and this
         * semicolon becomes a comma.
         */
        ExpireOrderId(29027, "expire Order Id");

        /**
         * The externally visible code, which does not depend on declaration order.
         */
        private final int value;
        /**
         * Default text. Callers may pass it as both message and detail, as OrderFinishState does
         * for a missing stamp token.
         */
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }

        /**
         * Only forwards to the converter. The constant returned is whatever the converter yields,
         * null included, and a null converter throws NullPointerException.
         */
        public static ErrorCode convertIABCodeToErrorCode(ConvertVendorCodeToErrorCode converter, int vendorCode) {
            return converter.convertCode(vendorCode);
        }

        /**
         * A caller-supplied strategy that decides which ErrorCode a vendor's numeric result maps
         * to.
         */
        public interface ConvertVendorCodeToErrorCode {
            public ErrorCode convertCode(int vendorCode);
        }
    }
}
