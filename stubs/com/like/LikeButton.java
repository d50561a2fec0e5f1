// Stand-in for the LikeButton library (com.like): a small working toggle. It shows a filled red
// heart "\u2665" when liked and a grey outline heart "\u2661" when not (content description
// "Liked" / "Not liked"). A tap toggles the state and then calls the listener's liked/unLiked;
// setLiked only sets the state.
package com.like;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class LikeButton extends FrameLayout {

    private static final int LIKED_COLOR = Color.rgb(0xE5, 0x39, 0x35);
    private static final int UNLIKED_COLOR = Color.GRAY;

    private final TextView icon;
    private boolean liked;
    private OnLikeListener onLikeListener;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        icon = new TextView(context);
        icon.setGravity(Gravity.CENTER);
        icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        addView(icon, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setClickable(true);
        showState();
    }

    public void setOnLikeListener(OnLikeListener onLikeListener) {
        this.onLikeListener = onLikeListener;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        showState();
    }

    public boolean isLiked() {
        return liked;
    }

    @Override
    public boolean performClick() {
        if (!isEnabled()) {
            return false;
        }
        liked = !liked;
        showState();
        if (onLikeListener != null) {
            if (liked) {
                onLikeListener.liked(this);
            } else {
                onLikeListener.unLiked(this);
            }
        }
        return super.performClick();
    }

    private void showState() {
        icon.setText(liked ? "\u2665" : "\u2661");
        icon.setTextColor(liked ? LIKED_COLOR : UNLIKED_COLOR);
        setContentDescription(liked ? "Liked" : "Not liked");
    }
}
