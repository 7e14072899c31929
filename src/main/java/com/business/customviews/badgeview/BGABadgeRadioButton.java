/*
 * A RadioButton that draws a filled circle over its normal content while a flag is set. The
 * constructor reads the colour and margins from styled attributes, with red and 4dp as defaults.
 * The two BGABadgeable calls only flip the flag and request a redraw, and onDraw paints the circle
 * after the button itself so it sits on top.
 */
package com.business.customviews.badgeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RadioButton;

import com.ralvenex.business.R;

/**
 * RadioButton with a red point badge at its top-right corner. Colour and margins come from the
 * BGABadgeView attributes badge_bgColor, badge_verticalMargin and badge_horizontalMargin.
 */
public class BGABadgeRadioButton extends RadioButton implements BGABadgeable {

    /**
     * Anti-aliasing keeps the small circle's edge smooth.
     */
    private final Paint mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mVerticalMargin;

    private int mHorizontalMargin;

    private float mRadius;

    /**
     * Written from any thread; onDraw reads it on the UI thread.
     */
    private volatile boolean mIsShowBadge = false;

    public BGABadgeRadioButton(Context context) {
        this(context, null);
    }

    public BGABadgeRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.radioButtonStyle);
    }

    public BGABadgeRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A 4dp radius gives an 8dp circle.
        mRadius = dip(4);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BGABadgeView);
        mBadgePaint.setColor(a.getColor(R.styleable.BGABadgeView_badge_bgColor, Color.RED));
        // The margins run from the view's edges to the circle's edge, and the centre is offset by
        // the radius on top of them.
        mVerticalMargin = a.getDimensionPixelSize(R.styleable.BGABadgeView_badge_verticalMargin, (int) dip(4));
        mHorizontalMargin = a.getDimensionPixelSize(R.styleable.BGABadgeView_badge_horizontalMargin, (int) dip(4));
        // The TypedArray is read in full before recycling, since it must not be used afterwards.
        a.recycle();
    }

    @Override
    public void showCirclePointBadge() {
        mIsShowBadge = true;
        // postInvalidate may be called from any thread.
        postInvalidate();
    }

    @Override
    public void hiddenBadge() {
        mIsShowBadge = false;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing after super.onDraw puts the circle over the text and the button.
        if (mIsShowBadge) {
            // Adding the scroll offset keeps the point at the visible corner.
            float cx = getScrollX() + getWidth() - mHorizontalMargin - mRadius;
            float cy = getScrollY() + mVerticalMargin + mRadius;
            canvas.drawCircle(cx, cy, mRadius, mBadgePaint);
        }
    }

    private float dip(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
