package com.belbenex.xenhan.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts a fixed space under every row, and extra bottom spacing under the last row so that it can
 * still be scrolled up to the top of the list.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private int bottomSpacing = 0;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    public void setBottomSpacing(int bottomSpacing) {
        this.bottomSpacing = bottomSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = space;
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && position == state.getItemCount() - 1) {
            outRect.bottom = space + Math.max(bottomSpacing, 0);
        }
    }
}
