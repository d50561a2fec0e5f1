// Stand-in for IndefinitePagerIndicator (com.rbrooks): a small working page indicator. It draws
// one dot per item of the attached RecyclerView, the current item's dot in a stronger colour,
// and follows the list's scrolling and adapter changes. The content description reads
// "Page <current> of <count>" (1-based).
package com.rbrooks.indefinitepagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class IndefinitePagerIndicator extends View {

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter observedAdapter;
    private int count;
    private int current;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            update();
        }
    };

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            update();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            update();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            update();
        }
    };

    /**
     * The XML attributes are ignored and dot size, spacing and colours are fixed, whereas the
     * library reads them from its own attributes.
     */
    public IndefinitePagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 12 * density;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        if (observedAdapter != null) {
            observedAdapter.unregisterAdapterDataObserver(dataObserver);
            observedAdapter = null;
        }
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
            observedAdapter = recyclerView.getAdapter();
            if (observedAdapter != null) {
                observedAdapter.registerAdapterDataObserver(dataObserver);
            }
        }
        update();
    }

    /** Reads the item count and the item nearest the list's centre, then redraws. */
    private void update() {
        int newCount = 0;
        int newCurrent = 0;
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            newCount = recyclerView.getAdapter().getItemCount();
            float center = recyclerView.getWidth() / 2f;
            float best = Float.MAX_VALUE;
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View child = recyclerView.getChildAt(i);
                int position = recyclerView.getChildAdapterPosition(child);
                float distance = Math.abs((child.getLeft() + child.getRight()) / 2f - center);
                if (position != RecyclerView.NO_POSITION && distance < best) {
                    best = distance;
                    newCurrent = position;
                }
            }
        }
        if (newCount != count) {
            count = newCount;
            requestLayout();
        }
        current = Math.min(newCurrent, Math.max(0, count - 1));
        setContentDescription(count == 0 ? null : "Page " + (current + 1) + " of " + count);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.round(count * spacing) + getPaddingLeft() + getPaddingRight();
        int height = Math.round(spacing) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float start = (getWidth() - count * spacing) / 2f + spacing / 2f;
        float y = getHeight() / 2f;
        // Draws one dot for every item, whereas the library shows a limited number of dots and
        // shrinks the ones at the edges as the list scrolls.
        for (int i = 0; i < count; i++) {
            boolean selected = i == current;
            dotPaint.setColor(selected ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(start + i * spacing, y, selected ? radius * 1.4f : radius, dotPaint);
        }
    }
}
