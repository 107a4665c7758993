package com.oblario.coin.cn.main.feedback;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class InsideScrollableScrollView extends ScrollView {

    private final Rect descendantRect = new Rect();
    private final Rect offsetRect = new Rect();

    public InsideScrollableScrollView(Context context) {
        super(context);
    }

    public InsideScrollableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InsideScrollableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Maps a point from the descendant's coordinates into the ancestor's and returns the accumulated scale
    private float convertPointAndGetScale(View descendant, View ancestor, int[] coord, boolean needInDescendantCoordinate) {
        List<View> parents = new ArrayList<View>();

        float[] position = new float[]{coord[0], coord[1]};

        View tempDescendant = descendant;
        // If ancestor is not above descendant the walk ends at null. The ancestor's own offset,
        // scroll and matrix are left out: the point ends in its coordinates, not its parent's.
        while (tempDescendant != ancestor && tempDescendant != null) {
            parents.add(tempDescendant);
            tempDescendant = (View) tempDescendant.getParent();
        }

        float scale = 1.0f;
        final int count = parents.size();
        for (int i = 0; i < count; i++) {
            View parent = parents.get(i);
            // The descendant's own scroll is applied only when needInDescendantCoordinate is true;
            // every other view in the chain always has its scroll subtracted.
            if (parent != descendant || needInDescendantCoordinate) {
                position[0] -= parent.getScrollX();
                position[1] -= parent.getScrollY();
            }
            parent.getMatrix().mapPoints(position);
            position[0] += parent.getLeft();
            position[1] += parent.getTop();

            // Only the horizontal scale is accumulated; scaleY is ignored.
            scale *= parent.getScaleX();
        }

        coord[0] = Math.round(position[0]);
        coord[1] = Math.round(position[1]);

        return scale;
    }

    // Touches inside the scrollable descendant are left to it
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        offsetRect.set(descendantRect);
        // The rectangle is shifted by the current scroll before hit-testing. For example, a stored
        // top of 400 with scrollY 150 tests at 250.
        offsetRect.offset(0, -getScrollY());
        if (offsetRect.contains((int) ev.getX(), (int) ev.getY())) {
            // Returning false leaves the gesture to the children, so the descendant can scroll
            // itself instead of this view.
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setScrollableDescendant(View view) {
        int[] loc = new int[2];
        // Maps the descendant's (0, 0) corner. The rectangle then takes its unscaled width and
        // height.
        convertPointAndGetScale(view, this, loc, true);
        descendantRect.set(loc[0], loc[1], loc[0] + view.getWidth(), loc[1] + view.getHeight());
    }
}
