/*
 * Callback contract that hands the caller's Context to the click handler.
 */
package com.belbenex.xenhan.listener;

import android.content.Context;

public interface ButtonClickListener {
    void onClick(Context context);
}
