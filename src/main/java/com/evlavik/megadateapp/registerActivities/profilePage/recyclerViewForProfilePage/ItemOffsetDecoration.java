/*
 * Gives every RecyclerView item the same offset on all four sides, taken either as raw pixels or
 * from a dimension resource.
 */
package com.evlavik.megadateapp.registerActivities.profilePage.recyclerViewForProfilePage;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.recyclerview.widget.RecyclerView;

public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
    private int mItemOffset;

    public ItemOffsetDecoration(int itemOffset) {
        mItemOffset = itemOffset;
    }

    public ItemOffsetDecoration(Context context, @DimenRes int itemOffsetId) {
        // getDimensionPixelSize converts the resource to whole pixels for the current display
        // density.
        this(context.getResources().getDimensionPixelSize(itemOffsetId));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Neighbouring items therefore end up twice the offset apart.
        outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
    }
}
