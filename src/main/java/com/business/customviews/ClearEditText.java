/*
 * An EditText that uses its right compound drawable slot as a clear button. Focus changes and text
 * changes both recompute whether the button shows, and it shows only with focus and a non-empty
 * text. A touch released over the right padding area clears the text. The left, top and bottom
 * drawables are passed through untouched.
 */
package com.business.customviews;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.ralvenex.business.R;

/**
 * EditText with a clear button at its right end. The button shows while the field has focus and
 * text; a tap on it empties the field.
 */
public class ClearEditText extends EditText {

    /**
     * Kept in a field because the right slot is emptied whenever the button is hidden.
     */
    private Drawable mClearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A drawableRight from the layout is used as the button; otherwise the default one.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.drawable.clear_edit);
        }
        // setCompoundDrawables uses the bounds as they are, so without this the drawable would
        // have zero size.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
                mClearDrawable.getIntrinsicHeight());
        // Starts hidden; the field has no focus yet.
        setClearIconVisible(false);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // All four slots are rebuilt, reusing the current left, top and bottom drawables.
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null,
                drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Losing focus always hides the button; gaining it shows the button only if text is
        // already present.
        setClearIconVisible(focused && getText().length() > 0);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The super constructor sets the text before mClearDrawable exists.
        if (mClearDrawable != null) {
            setClearIconVisible(hasFocus() && text.length() > 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Checking slot 2 means taps in the right padding do nothing while the button is hidden.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The button spans from its left edge to the view's right edge.
            boolean onButton = event.getX() > getWidth() - getTotalPaddingRight()
                    && event.getX() < getWidth();
            if (onButton) {
                // Emptying the text triggers onTextChanged, which hides the button because the
                // length is now 0.
                setText("");
            }
        }
        // The event still reaches the EditText, so focus and cursor handling run as usual.
        return super.onTouchEvent(event);
    }
}
