/*
 * Callback contract for receiving a new location fix as it arrives.
 */
package com.belbenex.xenhan.listener;

import android.location.Location;

public interface LocationChangedListener {
    void onLocationChanged(Location location);
}
