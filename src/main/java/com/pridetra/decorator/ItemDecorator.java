/*
 * Adds a vertical gap of mSpace pixels above every RecyclerView item except the one at adapter
 * position 0, so items are separated without extra space at the very top.
 */
package com.pridetra.decorator;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemDecorator extends RecyclerView.ItemDecoration {

    private final int mSpace;

    public ItemDecorator(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

        if (parent.getChildAdapterPosition(view) != 0) {
            outRect.top = mSpace;
        }

    }
}
