/*
 * Holds a loading row's view; it binds no data and sets no listeners.
 */
package com.belbenex.xenhan.adapter.shipperorders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LoadingHolder extends RecyclerView.ViewHolder {
    public LoadingHolder(View itemView) {
        super(itemView);
    }
}
