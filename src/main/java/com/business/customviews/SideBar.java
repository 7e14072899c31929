/*
 * A vertical index bar whose height is split into equal cells, one per entry in LETTERS, with each
 * entry drawn centred in its cell. Touch events map the finger's y position to a cell index held
 * in choose, and onDraw highlights that entry. The listener and the optional TextView are told
 * only when the index changes. Release or cancel resets choose to -1, hides the TextView and
 * clears the background.
 */
package com.business.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录右侧的字母索引条: "管" (the manage row at the top of the friend list), A-Z and "#". Touching
 * or sliding over a letter reports it once per change and shows it in the given TextView until
 * the finger lifts.
 */
public class SideBar extends View {

    /**
     * Cells run top to bottom in this order, and a touch position maps straight to an index in
     * this array.
     */
    private static final String[] LETTERS = {"管", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /**
     * May stay null; a change is then only drawn, and shown in the TextView if one is set.
     */
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

    /**
     * Index of the letter under the finger, -1 while not touched.
     */
    private int choose = -1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Optional popup showing the current letter; every use checks it for null.
     */
    private TextView mTextDialog;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellHeight = (float) getHeight() / LETTERS.length;
        // The text size is the smaller of 80% of a cell and 13sp, so letters shrink on a short bar
        // and are capped on a tall one; e.g. a 560px bar gives 20px cells and at most 16px text.
        paint.setTextSize(Math.min(cellHeight * 0.8f, TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics())));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < LETTERS.length; i++) {
            // The chosen entry uses the highlight colour and all others the normal colour.
            paint.setColor(i == choose ? Color.parseColor("#20b9fc") : Color.parseColor("#606060"));
            // Baseline placed so the text is centred vertically in its cell.
            float y = cellHeight * i + cellHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            // With CENTER alignment, x is the middle of the text, so half the width centres every
            // letter.
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // e.g. on a 560px bar, a touch at y=45 gives 45/560*28 = 2.25, cast to 2, which is "B".
        // The cast truncates toward zero, so a point just above the top still maps to index 0.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setBackgroundColor(Color.TRANSPARENT);
            choose = -1;
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
            invalidate();
            return true;
        }
        // Any touch that is not a release shades the bar.
        setBackgroundColor(Color.parseColor("#33000000"));
        // A finger dragged above or below the bar keeps the last letter.
        if (index != choose && index >= 0 && index < LETTERS.length) {
            choose = index;
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(LETTERS[index]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        // Consuming every event, ACTION_DOWN included, makes the bar receive the rest of the
        // gesture.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
