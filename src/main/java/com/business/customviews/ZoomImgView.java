/*
 * Keeps one Matrix as the image transform. fitImage resets it to a fitted, centred state whenever
 * the drawable or the view size changes, and gestures then post scaling and translation onto it.
 * After each change, keepInBounds re-centres or clamps the image and applies the matrix. Zoom is
 * read as the matrix scale divided by the fit scale, so 1 means fitted at any image size. Touch
 * events go to the scale detector first, and to the tap and drag detector only while no pinch is
 * in progress.
 */
package com.business.customviews;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片: an ImageView fitted to its size, zoomed by pinch (up to 4 times) or double tap
 * (2 times, and back), and dragged while zoomed. Inside a ViewPager the pager keeps the gesture
 * while the image is at its fitted size or dragged against its edge. A single tap is a click.
 */
public class ZoomImgView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * The only image transform; getZoom reads it back, so every change must go through it and then
     * setImageMatrix.
     */
    private final Matrix mMatrix = new Matrix();

    /**
     * Reused by getZoom so that reading the scale allocates nothing.
     */
    private final float[] mValues = new float[9];

    /** The scale at which the image fits the view. */
    private float mFitScale = 1f;

    /**
     * Optional; while it is null, no pager coordination happens.
     */
    private ViewPager mPager;

    private ScaleGestureDetector mScaleDetector;

    private GestureDetector mGestureDetector;

    public ZoomImgView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // A pinch multiplies the current zoom by this frame's factor; e.g. zoom 3
                        // with a factor of 1.5 gives 4.5, clamped to 4. The lower bound of 1 stops
                        // the image from shrinking below its fitted size.
                        float scale = getZoom() * detector.getScaleFactor();
                        scale = Math.max(1f, Math.min(MAX_SCALE, scale));
                        zoomTo(scale, detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only after the double-tap timeout passes, so a double tap never also
                // clicks.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap toggles the zoom: any zoom above fitted returns to fit, and a
                // fitted image zooms to 2 around the tap point.
                if (getZoom() > 1f) {
                    fitImage();
                } else {
                    zoomTo(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At fitted size a drag moves nothing, which leaves the gesture to the pager.
                if (getZoom() > 1f) {
                    RectF before = getImageRect();
                    // distanceX and distanceY run from the new point to the old one, so negating
                    // them moves the image with the finger.
                    mMatrix.postTranslate(-distanceX, -distanceY);
                    keepInBounds();
                    // Dragged against a side edge: the pager may take over and turn the page.
                    if (mPager != null && distanceX != 0
                            && Math.abs(before.left - getImageRect().left) < 0.5f) {
                        mPager.requestDisallowInterceptTouchEvent(false);
                    }
                }
                return true;
            }
        });
    }

    public void setPager(ViewPager pager) {
        this.mPager = pager;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Refitting drops the zoom and position of the previous image.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The view size is 0 before layout, so fitting is repeated once the size is known.
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While zoomed or pinching, the pager must leave the gesture to the image.
        if (mPager != null && (event.getActionMasked() == MotionEvent.ACTION_DOWN
                || event.getPointerCount() > 1)) {
            // On down, the pager is blocked only if the image is zoomed. With two fingers it is
            // always blocked, so a pinch can start at fitted size.
            mPager.requestDisallowInterceptTouchEvent(getZoom() > 1f || event.getPointerCount() > 1);
        }
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // Always consumes, so this view receives the whole gesture.
        return true;
    }

    /**
     * Scales the image to fit the view, centred.
     */
    private void fitImage() {
        Drawable d = getDrawable();
        // Without an image or a size the zoom stays 1, so no gesture moves anything.
        mFitScale = 1f;
        mMatrix.reset();
        if (d != null && getWidth() > 0 && getHeight() > 0
                && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
            // The smaller ratio makes the whole image fit; e.g. a 2000x1000 image in a 1000x1000
            // view gets min(0.5, 1) = 0.5, becomes 500 tall, and is moved down 250 to centre it.
            mFitScale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
            mMatrix.setScale(mFitScale, mFitScale);
            mMatrix.postTranslate((getWidth() - dw * mFitScale) / 2, (getHeight() - dh * mFitScale) / 2);
        }
        // Applied even without a drawable, so an old transform never lingers.
        setImageMatrix(mMatrix);
    }

    /**
     * The zoom relative to the fitted size: 1 when fitted.
     */
    private float getZoom() {
        mMatrix.getValues(mValues);
        // e.g. a fit scale of 0.5 and a matrix scale of 1.0 give a zoom of 2.
        return mValues[Matrix.MSCALE_X] / mFitScale;
    }

    private void zoomTo(float zoom, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        // Turns the target zoom into a factor relative to the current one; e.g. going from zoom 2
        // to 4 scales by 2 around the focus point.
        float factor = zoom / getZoom();
        mMatrix.postScale(factor, factor, focusX, focusY);
        keepInBounds();
    }

    private RectF getImageRect() {
        Drawable d = getDrawable();
        // The drawable's intrinsic bounds, mapped through the matrix, give the image's on-screen
        // rectangle.
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        return rect;
    }

    /**
     * Centres the image along a side where it is smaller than the view, and leaves no gap at the
     * edges along a side where it is larger.
     */
    private void keepInBounds() {
        RectF rect = getImageRect();
        float dx = 0, dy = 0;
        if (rect.width() <= getWidth()) {
            // e.g. an image 500 wide in a 1000 view with left at 300 moves by 250 - 300 = -50, to
            // left 250.
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            // A wide image must not leave a gap at the left, so its left edge is pulled back to 0.
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            // Otherwise a gap at the right is closed by moving the right edge to the view's width.
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        // Every caller relies on this to apply the matrix to the view.
        setImageMatrix(mMatrix);
    }
}
