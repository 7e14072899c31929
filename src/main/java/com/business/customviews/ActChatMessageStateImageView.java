/*
 * Draws a message send-state indicator over an ImageView. While neither isFiled nor isSuccess is
 * set, it shows a spinning four-arc ring; when isFiled is set, it shows the act_chat_sendmsg_filed
 * bitmap; when isSuccess is set, it shows a full ring in a resource color. The setters only store
 * flags, and onDraw reads them each frame, so while the spinner's invalidate loop runs, a change
 * appears on the next frame. init builds the paint, bitmaps and circle geometry lazily during
 * drawing.
 */
package com.business.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralvenex.business.R;

public class ActChatMessageStateImageView extends ImageView {

    /**
     * Spinner rotation offset in degrees; onDraw steps it by 10 and wraps 180 back to 0, so it
     * stays within 0..170.
     */
    private int mStartAngle = 0;

    private boolean isFiled = false;

    private boolean isSuccess = false;

    private boolean isConnect = false;

    private Resources r;

    private Paint mPaint;

    private RectF mRect;

    private int mRadius;

    private int centerX;

    private int centerY;

    /**
     * Stroke width in pixels for the spinner arcs; the success ring sets no width of its own and
     * draws with whatever the paint already holds.
     */
    private int mStrokeWidth = 10;


    private Bitmap bmp;
    private Bitmap connectFailedBmp;


    /**
     * constructor
     *
     * @param context context
     */
    public ActChatMessageStateImageView(Context context) {
        super(context);
    }

    /**
     * constructor
     *
     * @param context context
     * @param attrs   AttributeSet
     */
    public ActChatMessageStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * constructor
     *
     * @param context  context
     * @param attrs    AttributeSet
     * @param defStyle defStyle
     */
    public ActChatMessageStateImageView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * set filed
     *
     * @param isFiled isFiled
     */
    public void setFiled(boolean isFiled) {
        this.isFiled = isFiled;
    }

    /**
     * return filed state
     *
     * @return return
     */
    public boolean isFiled() {
        return isFiled;
    }

    /**
     * return success state
     *
     * @return return
     */
    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * set success sate
     *
     * @param isSuccess isSuccess
     */
    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    /**
     * return connect state
     *
     * @return return
     */
    public boolean isConnect() {
        return isConnect;
    }

    /**
     * set connect state
     *
     * @param isConnect isConnect
     */
    public void setConnect(boolean isConnect) {
        this.isConnect = isConnect;
    }

    /**
     * initialize
     */
    private void init() {
        isConnect = true;
        r = getContext().getResources();
        // 实例化bitmap文件
        bmp = BitmapFactory.decodeResource(r,
                R.drawable.act_chat_sendmsg_filed);
        
        // connect filed
        connectFailedBmp = BitmapFactory.decodeResource(r,
                R.drawable.act_chat_connect_failed);
        // 创建画笔
        mPaint = new Paint();
        // arcs and the ring are drawn as lines, not filled
        mPaint.setStyle(Paint.Style.STROKE);
        // Width and height are nonzero only after layout, which is why this runs from onDraw. The
        // radius is the smaller half so the square rect fits: an 80x60 view gives center (40,30),
        // radius 30 and rect (10,0)-(70,60).
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        // radius equal the short side
        mRadius = centerX > centerY ? centerY : centerX;
        // create a rectangle
        mRect = new RectF(centerX - mRadius, centerY - mRadius, centerX
                + mRadius, centerY + mRadius);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This retries on every draw until both centers are nonzero.
        if (centerX == 0 || centerY == 0) {
            init();

        }
        // draw 4 rotating arcs
        if (!isSuccess && !isFiled) {
            mPaint.setStrokeWidth(mStrokeWidth);
            // Alpha 200 for the arcs at +180 and +0, and alpha 30 for the arcs at +90 and +270, so
            // two bright quarters sit opposite each other.
            mPaint.setARGB(200, 127, 255, 212);
            canvas.drawArc(mRect, mStartAngle + 180, 90, false, mPaint);
            canvas.drawArc(mRect, mStartAngle + 0, 90, false, mPaint);

            mPaint.setARGB(30, 127, 255, 212);
            canvas.drawArc(mRect, mStartAngle + 90, 90, false, mPaint);
            canvas.drawArc(mRect, mStartAngle + 270, 90, false, mPaint);
            // Opposite arcs share a color, so the pattern looks identical after half a turn;
            // wrapping at 180 therefore causes no visible jump.
            mStartAngle += 10;
            if (mStartAngle == 180) {
                mStartAngle = 0;
            }
            super.onDraw(canvas);
            // Requesting another frame from inside onDraw keeps the spinner turning until isFiled
            // or isSuccess becomes true.
            invalidate();
        }
        if (isFiled) {
            // The bitmap is drawn unscaled at the top-left corner, not centered in the ring.
            canvas.drawBitmap(bmp, 0.0f, 0.0f, null);
        }
        
        if (isSuccess) {
            mPaint.setColor(r.getColor(R.color.act_chat_send_message_success));
            canvas.drawArc(mRect, 0, 360, false, mPaint);
        }
    }
    
}
