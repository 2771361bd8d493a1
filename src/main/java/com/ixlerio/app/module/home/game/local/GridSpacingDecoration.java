/*
 * Works out each grid cell's offsets from its adapter position alone, so the column decides the
 * left and right shares and every gap, inner or outer, adds up to spacing.
 */
package com.ixlerio.app.module.home.game.local;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing around the items of a grid of spanCount columns: spacing above each item and at
 * the outer edges, shared out between the columns, and below the items from lastRowStart on.
 */
public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int spanCount;
    public final int spacing;
    public final int lastRowStart;

    public GridSpacingDecoration(int spanCount, int spacing, int lastRowStart) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.lastRowStart = lastRowStart;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // Example, spanCount 3 and spacing 12: columns 0, 1 and 2 get left 12, 8, 4 and right 4,
        // 8, 12, so each inner gap is 4 + 8 = 12.
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;
        outRect.top = spacing;
        // Only items at or after lastRowStart get a bottom offset; the rows above are spaced by
        // the top offset of the row below.
        outRect.bottom = position >= lastRowStart ? spacing : 0;
    }
}
