/*
 * Callback contract that delivers a single identifier string on completion.
 */
package com.belbenex.xenhan.listener;

public interface OnCompleteFacebookId {
    void onComplete(final String Id);
}
