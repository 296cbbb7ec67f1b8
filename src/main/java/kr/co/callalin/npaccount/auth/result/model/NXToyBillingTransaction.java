package kr.co.callalin.npaccount.auth.result.model;

/**
 * A payment, restored purchase or finish as the game receives it.
 */
public class NXToyBillingTransaction {
    public State state;
    public String productId;
    public String stampId;
    public String stampToken;
    public String servicePayload;
    public Type type;
    public Error error = new Error();

    public static class Error {
        public int code;
        public String message;
        public String description;
    }

    public enum Type {
        Inapp,
        Subscription
    }

    /** The store's transaction states, by the same values. */
    public enum State {
        Initialized(0),
        PromotionInitialized(2),
        RecoverInitialized(3),
        VendorChecked(5),
        Issued(10),
        VendorPurchased(15),
        Purchased(20),
        VendorPreConsumed(29),
        Consumed(30),
        VendorPostConsumed(31),
        PaymentCompleted(35),
        Verified(40),
        Finished(50),
        Canceled(93),
        Failed(99);

        private final int value;

        State(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static State getStateFromValue(int value) {
            for (State state : values()) {
                if (state.value == value) {
                    return state;
                }
            }
            return null;
        }
    }
}
