package com.belbenex.xenhan.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A list that reports a tap on its empty space, where no row lies under the finger.
 */
public class TouchyRecyclerView extends RecyclerView {
    private OnNoChildClickListener listener;
    private final GestureDetector gestureDetector;

    public TouchyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    public void setOnNoChildClickListener(OnNoChildClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (listener != null && gestureDetector.onTouchEvent(ev)
                && findChildViewUnder(ev.getX(), ev.getY()) == null) {
            listener.onNoChildClick();
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnNoChildClickListener {
        void onNoChildClick();
    }
}
