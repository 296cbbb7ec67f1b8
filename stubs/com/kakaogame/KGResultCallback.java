package com.kakaogame;

/** Stand-in for the Kakao game SDK's KGResultCallback (com.kakaogame.* is not served). */
public interface KGResultCallback<T> {
    void onResult(KGResult<T> result);
}
