// Replacement for RockerView (not served here): a joystick drawn as a plain circle. A press calls
// onStart, each touch the angle from the centre to the finger (0 pointing right, growing
// clockwise on screen, in [0, 360)), a release onFinish.
package com.kongqw.rockerlibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RockerView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnAngleChangeListener mListener;

    public interface OnAngleChangeListener {
        void onStart();

        void angle(double angle);

        void onFinish();
    }

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xCC3F51B5);
    }

    public void setOnAngleChangeListener(OnAngleChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null) {
            return true;
        }
        double angle = (Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f,
                event.getX() - getWidth() / 2f)) + 360) % 360;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // the press gives its angle before the start, so the first step goes its way
                mListener.angle(angle);
                mListener.onStart();
                break;
            case MotionEvent.ACTION_MOVE:
                mListener.angle(angle);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mListener.onFinish();
                break;
            default:
                break;
        }
        return true;
    }
}
