/*
 * Draws a round meter with two stacks of boxes: the left half shows signal-to-noise and the right
 * half shows accuracy. Each stack's height comes from a fraction held in mSnr or mAccuracy, and
 * the boxes alternate red and black. setSnr and setAccuracy turn raw readings into these fractions
 * and redraw. onMeasure stores the size that every draw call scales from. startAnimation instead
 * runs a Handler loop that steps both fractions once a second, and detaching the view clears that
 * loop.
 */
package com.luck.LorbeNo.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class MeterView extends View {

    private double mSnr;
    private double mAccuracy;
    private int mWidth, mHeight;
    private Paint mBackground;
    private int mBarTotal;
    private Paint mMeterColour;
    private Paint mOvalBackground;

    private Handler mHandler = new Handler();

    public MeterView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mSnr = 1.0;
        mAccuracy = 1.0;
        mBackground = new Paint();
        mBackground.setColor(Color.BLACK);
        mMeterColour = new Paint();
        mMeterColour.setColor(Color.RED);

        mOvalBackground = new Paint();
        mOvalBackground.setColor(Color.BLACK);
    }

    @Override
    public void draw(Canvas canvas) {

        super.draw(canvas);
        // Integer division centres the circle, with radius half the width; an odd width loses half
        // a pixel.
        canvas.drawCircle(mWidth/2,mHeight/2, mWidth/2, mBackground);
        drawSnr(canvas);
        drawAccuracy(canvas);

        // The oval is painted last, so it covers any bar or circle pixels inside its bounds.
        canvas.drawOval(0,0,mWidth,(float)(mHeight*1.5),mOvalBackground);
    }

    public void setSnr(double snr) {
        // This maps 0..30 onto 0..1, so 15 becomes 0.5. Readings above 30 give more than 1, and
        // negative readings draw no boxes.
        double barSnrPercent = (snr - 0.0) / (30.0 - 0.0);
        mSnr = barSnrPercent;
        this.invalidate();
    }

    public void setAccuracy(double accuracy) {
        // This inverts the reading, so a smaller accuracy value gives a taller bar; an accuracy of
        // 20 becomes 0.8.
        double barAccuracyPercent = (100.0 - accuracy) / (100.0 - 0.0);
        mAccuracy = barAccuracyPercent;
        this.invalidate();
    }

    private void drawAccuracy(Canvas canvas) {
        canvas.save();
        // The origin moves to the horizontal centre at 60% of the height. The flip makes each
        // translate by boxHeight stack the next box upward.
        canvas.translate((float)(mWidth/2), (float)(mHeight*0.6));
        canvas.scale(1, -1);
        int boxHeight = mHeight/25;
        int boxWidth = mWidth/2;
        boolean drawSwitch = true;
        // Because the test is <=, a fraction of 0 still draws one red box. With a height of 500,
        // boxHeight is 20 and a fraction of 0.5 gives (22)*0.5 = 11, so boxes 0..11 are drawn, 12
        // in all.
        for (int i = 0; i <= (boxHeight+2)*mAccuracy; i++) {
            Paint drawPaint;
            if (drawSwitch) {
                drawPaint = mMeterColour;
                drawSwitch = false;
            }
            else {
                drawPaint = mBackground;
                drawSwitch = true;
            }
            RectF box = new RectF(0, 0, boxWidth, boxHeight);
            canvas.drawRect(box, drawPaint);
            canvas.translate(0, boxHeight);
        }
        canvas.restore();
    }

    private void drawSnr(Canvas canvas) {
        canvas.save();
        // This is the same stacking as drawAccuracy, but anchored at the left edge.
        canvas.translate(0, (float)(mHeight*0.6));
        canvas.scale(1, -1);
        int boxHeight = mHeight/25;
        int boxWidth = mWidth/2;
        boolean drawSwitch = true;
        for (int i = 0; i <= (boxHeight+2)*mSnr; i++) {
            Paint drawPaint;
            if (drawSwitch) {
                drawPaint = mMeterColour;
                drawSwitch = false;
            }
            else {
                drawPaint = mBackground;
                drawSwitch = true;
            }
            RectF box = new RectF(0, 0, boxWidth, boxHeight);
            canvas.drawRect(box, drawPaint);
            canvas.translate(0, boxHeight);
        }
        canvas.restore();
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        mWidth = measuredWidth;
        mHeight = measuredHeight;
        mBarTotal = mHeight/20;
        setMeasuredDimension(mWidth, mHeight);
    }

    public void reset() {
        mSnr = 0.0;
        mAccuracy = 0.0;
        this.invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This drops the pending animation runnable so the loop stops once the view leaves the
        // window.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void startAnimation() {
        // Run Animation, replacing one already running
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both values start from the constructor's 1.0. The first tick gives 1.1, the next
                // tick resets to 0 and adds 0.1, and the cycle then climbs by about 0.1 per
                // second.
                if (mSnr > 1) {
                    mSnr = 0;
                    mAccuracy = 0;
                }

                mSnr += .1;
                mAccuracy += .1;
                invalidate();
                // Reposting itself keeps the loop running every 1000 ms until the callbacks are
                // removed.
                mHandler.postDelayed(this,1000);
            }
        }, 1000);
    }
}
