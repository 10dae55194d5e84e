/*
 * Stand-in for the Facebook SDK's FacebookCallback (share API): how a dialog reports its result.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
