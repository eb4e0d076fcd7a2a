/*
 * Sets per-item offsets for a RecyclerView grid, splitting each spacing-pixel gap between
 * neighbouring columns so columns stay equal width; includeEdge also pads the outer left, right,
 * top and bottom.
 */
package com.evlavik.megadateapp.registerActivities.profilePage.recyclerViewForProfilePage;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {


    private int spanCount;
    private int spacing;
    private boolean includeEdge;


    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column


        if (includeEdge) {
            // With spanCount 3 and spacing 30, columns 0, 1, 2 get left 30, 20, 10 and right 10,
            // 20, 30, so inner gaps are 10+20=30; integer division truncates uneven splits.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)


            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // Same example without edges: left 0, 10, 20 and right 20, 10, 0; only rows after the
            // first get top spacing.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
