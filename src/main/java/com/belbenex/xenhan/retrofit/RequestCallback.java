/*
 * Receives a parsed server reply, or display text plus error code.
 */
package com.belbenex.xenhan.retrofit;

public interface RequestCallback<T> {
    void onResponse(T serverResponse);
    void onFailure(String errorMessage, int errorCode);
}
