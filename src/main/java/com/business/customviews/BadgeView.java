/*
 * Builds a white-on-red rounded label in code, then re-parents the target into a new FrameLayout
 * so the label can sit over the target's top-right corner at a 4dp inset. After construction,
 * visibility is the only state. show and hide switch it between VISIBLE and GONE, so a hidden
 * badge takes no layout space.
 */
package com.business.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标: a small red text label drawn over the top-right corner of a target view. It starts hidden;
 * show() and hide() toggle it.
 */
public class BadgeView extends TextView {

    /**
     * The target is moved into a new FrameLayout that takes its place and its layout params in its
     * parent, and the badge is laid over it. A target without a parent gets no badge on screen.
     */
    public BadgeView(Context context, View target) {
        super(context);
        float radius = dip(8);
        // Eight equal values, one x and y radius pair per corner, round all four corners alike.
        float[] radii = new float[] {radius, radius, radius, radius, radius, radius, radius, radius};
        ShapeDrawable background = new ShapeDrawable(new RoundRectShape(radii, null, null));
        background.getPaint().setColor(Color.RED);
        setBackgroundDrawable(background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        setMinWidth((int) dip(16));
        setPadding((int) dip(5), 0, (int) dip(5), 0);
        // Nothing appears until show() is called.
        setVisibility(View.GONE);

        if (target != null && target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            // The index and layout params are read before removal, so the container takes the
            // target's exact slot and params in the parent.
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            // The target must leave its parent first, because a view that still has a parent
            // cannot be added to another one.
            parent.removeView(target);
            FrameLayout container = new FrameLayout(context);
            parent.addView(container, index, targetParams);
            // The target fills the container, and the container carries the target's old params,
            // so the target keeps the space it had.
            container.addView(target, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.RIGHT);
            // Offsets the badge 4dp from the container's top and right edges.
            badgeParams.setMargins(0, (int) dip(4), (int) dip(4), 0);
            container.addView(this, badgeParams);
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Converts dp to pixels with the display density; e.g. at density 2, dip(8) gives 16 px and
     * dip(4) gives 8 px.
     */
    private float dip(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
