/*
 * Shows the current time as HH:mm:ss in white text. A runnable posted in the constructor
 * invalidates the view and reposts itself each second. Each draw then formats a fresh Date, so the
 * label advances once per second.
 */
package com.luck.LorbeNo.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimerView extends View {

    private int mWidth, mHeight;
    private Paint mTimeColour;

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mTimeColour = new Paint();
        mTimeColour.setColor(Color.WHITE);
        // Paint text size is in pixels, so the label does not scale with screen density.
        mTimeColour.setTextSize(22);
        mTimeColour.setAntiAlias(true);
        // The runnable reposts itself on the view, so redraws come every 1000 ms while it is
        // attached; a detached view holds it until it is attached again.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidate();
                postDelayed(this,1000);
            }
        }, 1000);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Draw Time Label
        canvas.save();
        // The baseline sits at 20% of the width and at the vertical middle; a width of 300 puts it
        // at x = 60.
        canvas.translate((int)((mWidth/2)*0.4), (mHeight/2));
        Date cal = new Date();
        // Formatting uses the default locale and time zone, and the time is read at draw time.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        canvas.drawText(sdf.format(cal), 0, 0, mTimeColour);
        canvas.restore();

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        mWidth = measuredWidth;
        mHeight = measuredHeight;
        setMeasuredDimension(mWidth, mHeight);
    }

}
