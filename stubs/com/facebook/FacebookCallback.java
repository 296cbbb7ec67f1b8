package com.facebook;

/** Stand-in for the Facebook SDK's FacebookCallback: the outcome of a login or a share. */
public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();
}
