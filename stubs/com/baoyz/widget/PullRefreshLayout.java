/*
 * Stand-in for com.baoyz PullRefreshLayout (pull-to-refresh widget, served by no registry reached
 * here). It hands the pull gesture, the spinner and the refresh callback on to the support
 * library's SwipeRefreshLayout, keeping the members the app calls.
 */
package com.baoyz.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class PullRefreshLayout extends SwipeRefreshLayout {
    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    /**
     * Only one look exists here, SwipeRefreshLayout's spinner, so every style shows it.
     */
    public void setRefreshStyle(int style) {
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
