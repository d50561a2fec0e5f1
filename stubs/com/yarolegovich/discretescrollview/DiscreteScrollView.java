// Stand-in for DiscreteScrollView (com.yarolegovich): a small working carousel. A horizontal
// RecyclerView that snaps one item at a time to its centre, tracks the current item, applies an
// item transformer to its children, reports scroll progress while it moves and the current item
// when it settles on a new one (and once after the first layout with items, or after
// scrollToPosition).
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {

    /**
     * The library also offers a ScrollStateChangeListener with scroll start and end callbacks;
     * only onScroll exists here.
     */
    public interface ScrollListener<T extends ViewHolder> {
        /**
         * scrollPosition: progress from the current item (0) towards newPosition (1 = next item,
         * -1 = previous item).
         */
        void onScroll(float scrollPosition, int currentPosition, int newPosition,
                      @Nullable T currentHolder, @Nullable T newCurrent);
    }

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }

    private final List<ScrollListener<ViewHolder>> scrollListeners = new ArrayList<>();
    private final List<OnItemChangedListener<ViewHolder>> itemChangedListeners = new ArrayList<>();
    private DiscreteScrollItemTransformer itemTransformer;
    private int itemTransitionTimeMillis = 150;
    private int currentPosition = NO_POSITION;
    private boolean notifyAfterLayout = true;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Always horizontal, whereas the library can also lay items out vertically through an
        // attribute or setter, and uses its own layout manager rather than LinearLayoutManager.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        new SnapHelper().attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                applyTransformer();
                if (dx != 0) {
                    dispatchScroll();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    int settled = centerPosition();
                    if (settled != NO_POSITION && settled != currentPosition) {
                        currentPosition = settled;
                        dispatchItemChanged();
                    }
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    public <T extends ViewHolder> void addScrollListener(ScrollListener<T> listener) {
        scrollListeners.add((ScrollListener<ViewHolder>) listener);
    }

    @SuppressWarnings("unchecked")
    public <T extends ViewHolder> void addOnItemChangedListener(OnItemChangedListener<T> listener) {
        itemChangedListeners.add((OnItemChangedListener<ViewHolder>) listener);
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        this.itemTransformer = transformer;
        applyTransformer();
    }

    /** Duration of a snap from one item to the next. */
    public void setItemTransitionTimeMillis(int millis) {
        this.itemTransitionTimeMillis = millis;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        currentPosition = NO_POSITION;
        notifyAfterLayout = true;
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        currentPosition = position;
        notifyAfterLayout = true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyTransformer();
        if (notifyAfterLayout && getAdapter() != null && getAdapter().getItemCount() > 0 && getChildCount() > 0) {
            notifyAfterLayout = false;
            int position = centerPosition();
            if (position != NO_POSITION) {
                currentPosition = position;
                dispatchItemChanged();
            }
        }
    }

    /** Adapter position of the child whose centre is nearest this view's centre. */
    private int centerPosition() {
        View child = centerChild();
        return child == null ? NO_POSITION : getChildAdapterPosition(child);
    }

    private View centerChild() {
        float center = getWidth() / 2f;
        View best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = Math.abs(offsetFromCenter(child));
            if (getChildAdapterPosition(child) != NO_POSITION && distance < bestDistance) {
                bestDistance = distance;
                best = child;
            }
        }
        return best;
    }

    /** Child's distance from the centre in item widths; positive when it is right of the centre. */
    private float offsetFromCenter(View child) {
        float childCenter = (child.getLeft() + child.getRight()) / 2f;
        return (childCenter - getWidth() / 2f) / Math.max(1, child.getWidth());
    }

    private void applyTransformer() {
        if (itemTransformer == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            itemTransformer.transformItem(child, Math.max(-1f, Math.min(1f, offsetFromCenter(child))));
        }
    }

    private void dispatchScroll() {
        if (currentPosition == NO_POSITION || scrollListeners.isEmpty()) {
            return;
        }
        View currentView = getLayoutManager().findViewByPosition(currentPosition);
        if (currentView == null) {
            return;
        }
        float progress = Math.max(-1f, Math.min(1f, -offsetFromCenter(currentView)));
        int newPosition = currentPosition;
        if (progress > 0 && currentPosition + 1 < getAdapter().getItemCount()) {
            newPosition = currentPosition + 1;
        } else if (progress < 0 && currentPosition > 0) {
            newPosition = currentPosition - 1;
        }
        ViewHolder currentHolder = findViewHolderForAdapterPosition(currentPosition);
        ViewHolder newHolder = findViewHolderForAdapterPosition(newPosition);
        for (ScrollListener<ViewHolder> listener : new ArrayList<>(scrollListeners)) {
            listener.onScroll(progress, currentPosition, newPosition, currentHolder, newHolder);
        }
    }

    private void dispatchItemChanged() {
        ViewHolder holder = findViewHolderForAdapterPosition(currentPosition);
        for (OnItemChangedListener<ViewHolder> listener : new ArrayList<>(itemChangedListeners)) {
            listener.onCurrentItemChanged(holder, currentPosition);
        }
    }

    /** Snaps to the centre like PagerSnapHelper, taking itemTransitionTimeMillis per item width. */
    private class SnapHelper extends PagerSnapHelper {
        @Override
        protected LinearSmoothScroller createSnapScroller(final LayoutManager layoutManager) {
            return new LinearSmoothScroller(getContext()) {
                @Override
                protected void onTargetFound(View targetView, State state, Action action) {
                    int[] distance = calculateDistanceToFinalSnap(layoutManager, targetView);
                    float fraction = Math.min(1f, Math.abs(distance[0]) / (float) Math.max(1, getWidth()));
                    int time = Math.max(1, Math.round(itemTransitionTimeMillis * fraction));
                    action.update(distance[0], distance[1], time, mDecelerateInterpolator);
                }
            };
        }
    }
}
