package com.callalin.platform.store.billing;

/**
 * A step of an {@link Order}: it works on the order's transaction and sets the order's next state.
 */
abstract class OrderState {
    abstract void process(Order order);
}
