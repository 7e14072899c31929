/*
 * Tracks each gesture from ACTION_DOWN: it records the row under the finger and that row's
 * starting scroll offset, and animates any other open row closed. Once a move is mostly horizontal
 * past the touch slop, the list takes the gesture and scrolls the touched row directly with the
 * finger. On release, one shared Scroller animates the row to fully open or fully closed, and
 * computeScroll steps it. mOpenRow and mAnimRow carry the open and animating rows across gestures.
 */
package com.business.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.Scroller;

import com.ralvenex.business.R;

/**
 * ListView whose rows slide left under a horizontal swipe to show their right part. A row's right
 * part is laid out just past its right edge and is right_width wide; sliding scrolls the row by up
 * to that width, and on release the row opens fully or closes. One row is open at a time.
 */
public class SlidingItemListView extends ListView {

    /**
     * Pixels a row may scroll, read from right_width. It defaults to 0, and at 0 sliding never
     * starts.
     */
    private int mRightWidth;

    /**
     * The smallest move the platform counts as a drag rather than a tap.
     */
    private int mTouchSlop;

    private Scroller mScroller;

    /**
     * Down position in list coordinates; every later move is measured from it.
     */
    private float mDownX, mDownY;

    /**
     * An already open row keeps sliding from its open offset rather than jumping back to 0.
     */
    private int mDownScrollX;

    /** The row under the finger. */
    private View mTouchRow;

    /** The row whose right part is shown. */
    private View mOpenRow;

    /** The row the scroller moves. */
    private View mAnimRow;

    /**
     * True from the start of a horizontal slide until release or cancel; while it is true,
     * onTouchEvent moves the row instead of the list.
     */
    private boolean mIsSliding = false;

    public SlidingItemListView(Context context) {
        this(context, null);
    }

    public SlidingItemListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SlidingItemListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.slidingitemlistview);
        mRightWidth = a.getDimensionPixelSize(R.styleable.slidingitemlistview_right_width, 0);
        a.recycle();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new Scroller(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mIsSliding = false;
                // pointToPosition gives an adapter position, and getChildAt needs a child index;
                // e.g. position 12 with first visible position 10 is child 2.
                int position = pointToPosition((int) mDownX, (int) mDownY);
                mTouchRow = position == INVALID_POSITION ? null
                        : getChildAt(position - getFirstVisiblePosition());
                // Touching any other row closes the open one.
                if (mOpenRow != null && mOpenRow != mTouchRow) {
                    slideRow(mOpenRow, 0);
                    mOpenRow = null;
                }
                mDownScrollX = mTouchRow == null ? 0 : mTouchRow.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (startSliding(ev)) {
                    // Returning true takes the gesture from the touched child, which gets
                    // ACTION_CANCEL; later events come to onTouchEvent.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Rows with nothing clickable under the finger send their moves straight here.
        if (!mIsSliding && ev.getAction() == MotionEvent.ACTION_MOVE && startSliding(ev)) {
            // The ListView's own handler gets a cancelled copy, so whatever it began at down, such
            // as a pressed row, ends before the slide takes over.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (!mIsSliding) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left raises the offset; e.g. a closed row pressed at x=300 and
                // dragged to 220 gives 80, clamped to 0..mRightWidth.
                int x = mDownScrollX + (int) (mDownX - ev.getX());
                mTouchRow.scrollTo(Math.max(0, Math.min(mRightWidth, x)), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Past half the width the row opens, otherwise it closes.
                boolean open = mTouchRow.getScrollX() > mRightWidth / 2;
                slideRow(mTouchRow, open ? mRightWidth : 0);
                // Only a row that ends fully open is remembered as open.
                mOpenRow = open ? mTouchRow : null;
                mIsSliding = false;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * A mostly horizontal move past the touch slop starts sliding the touched row. A vertical one
     * closes the open row, so that it is not recycled open into another position.
     */
    private boolean startSliding(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        if (dy > mTouchSlop && dy > dx && mOpenRow != null) {
            slideRow(mOpenRow, 0);
            mOpenRow = null;
        }
        // Once mIsSliding is set, it stays true until release, so later calls keep returning true
        // for this gesture.
        if (mTouchRow != null && mRightWidth > 0 && dx > mTouchSlop && dx > dy) {
            mIsSliding = true;
            // The list and its parents must not take this gesture as a scroll.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mIsSliding;
    }

    private void slideRow(View row, int toX) {
        // The single Scroller can move only one row, so a row still animating jumps to its target
        // before a new row takes over.
        if (!mScroller.isFinished() && mAnimRow != null && mAnimRow != row) {
            mAnimRow.scrollTo(mScroller.getFinalX(), 0);
        }
        mScroller.abortAnimation();
        mAnimRow = row;
        // Animates over 200 ms from the current offset to toX; invalidate leads to the redraw in
        // which computeScroll runs.
        mScroller.startScroll(row.getScrollX(), 0, toX - row.getScrollX(), 0, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame moves the row to the scroller's current x and asks for another frame until
        // the scroller finishes.
        if (mScroller.computeScrollOffset() && mAnimRow != null) {
            mAnimRow.scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        }
        super.computeScroll();
    }
}
