/*
 * A floating overlay with a joystick and a drag handle, drawn above other apps through the window
 * manager. The constructor fills one shared set of window params, inflates the layout and wires
 * both listeners. addSelf attaches the view with those params and removeSelf detaches it. Dragging
 * the handle recomputes the window position from raw screen coordinates minus a stored finger
 * offset and pushes it to the window. Joystick start and finish are posted on the default
 * EventBus, and each angle goes to the listener given to setAngleListener.
 */
package com.mivelor.gps.weidget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.kongqw.rockerlibrary.view.RockerView;
import com.mivelor.gps.R;
import com.mivelor.gps.entity.EventData;

import de.greenrobot.event.EventBus;

public class StickerView extends FrameLayout {
    private Context mContext;
    private RockerView mRocker;
    private LinearLayout mMoveLayout;
    private WindowManager mWindowManager;
    /**
     * Distance from the window's top-left corner to the finger, in raw screen pixels; each press
     * adjusts it, and each drag subtracts it from the finger position.
     */
    private float mTouchStartX, mTouchStartY;
    private WindowManager.LayoutParams lp;
    private OnAngleChangeListener mAngleListener;
    /**
     * Last raw touch position, updated on both press and move.
     */
    private float x = 0, y = 0;
    /**
     * Stays false until the first press, when no touch position has been recorded yet.
     */
    private boolean initViewPlace = false;

    public interface OnAngleChangeListener {
        void angle(double angle);
    }

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Must exist before initView, because initParams writes into it.
        lp = new WindowManager.LayoutParams();
        initData();
        initView();
        setEvent();
    }

    private void initData() {

    }

    private void initView() {
        View view = inflate(mContext, R.layout.sticker_view_layout, this);
        // Fetched before initParams, which reads the display height from it.
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (view != null) {
            mRocker = (RockerView) findViewById(R.id.rockerView);
            mMoveLayout = (LinearLayout) findViewById(R.id.rocker_move_layout);
        }
        initParams();
    }

    private void initParams() {
        int screenHeight = mWindowManager.getDefaultDisplay().getHeight();
        // TYPE_PHONE lets the window float over other apps; FLAG_NOT_TOUCH_MODAL passes touches
        // outside it to the windows below, and FLAG_NOT_FOCUSABLE keeps key input away from it.
        lp.type = WindowManager.LayoutParams.TYPE_PHONE;
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        lp.gravity = Gravity.START | Gravity.TOP;
        lp.x = 20;
        // The window starts 20 px from the left edge and halfway down, e.g. y = 960 on a 1920 px
        // tall display.
        lp.y = screenHeight / 2;
        lp.width = LayoutParams.WRAP_CONTENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        lp.format = PixelFormat.TRANSLUCENT;
    }

    private void setEvent() {
        mMoveLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // On the first press the offset is measured against the starting window
                        // position from initParams.
                        if (!initViewPlace) {
                            initViewPlace = true;
                            //因为这时候的坐标是初始坐标
                            mTouchStartX += event.getRawX() - lp.x;
                            mTouchStartY += event.getRawY() - lp.y;
                        } else {
                            // offset between the touch point and the last touch position
                            mTouchStartX += (event.getRawX() - x);
                            mTouchStartY += (event.getRawY() - y);
                        }
                        // a press without a drag leaves the window where it was
                        x = event.getRawX();
                        y = event.getRawY();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        //更新浮动窗口位置参数
                        x = event.getRawX(); //相对于屏幕左上角的x坐标值
                        y = event.getRawY(); //相对于屏幕左上角的y坐标值
                        updateViewPosition();
                        break;
                    }
                    default:
                        break;
                }
                // Consuming every event keeps the following MOVE events coming to this listener.
                return true;
            }
        });

        mRocker.setOnAngleChangeListener(new RockerView.OnAngleChangeListener() {
            @Override
            public void onStart() {
                // StikcerService starts its walking loop on this event.
                EventBus.getDefault().post(new EventData.OnStartSticker());
            }

            @Override
            public void angle(double angle) {
                // Angles are dropped until a listener is set.
                if (mAngleListener != null) {
                    mAngleListener.angle(angle);
                }
            }

            @Override
            public void onFinish() {
                EventBus.getDefault().post(new EventData.OnStopSticker());
            }
        });
    }

    private void updateViewPosition() {
        // Example: the window sits at x = 20 and the first press lands at rawX 50, giving an
        // offset of 30; dragging to 150 moves the window to 120; the next press at 130 changes the
        // offset to 30 + (130 - 150) = 10, so the window stays at 130 - 10 = 120.
        lp.x = (int) (x - mTouchStartX);
        lp.y = (int) (y - mTouchStartY);
        // The view must already be in the window manager through addSelf for this update to apply.
        mWindowManager.updateViewLayout(this, lp);  //刷新显示
    }

    public void addSelf(){
        // From API 23 the view is added only when the user has granted the draw-over-other-apps
        // permission; otherwise the call does nothing.
        if (Build.VERSION.SDK_INT >= 23) {
            if (Settings.canDrawOverlays(mContext)) {
                mWindowManager.addView(this, lp); //添加view
            }
        } else {
            mWindowManager.addView(this, lp); //添加view
        }
    }

    public void removeSelf() {
        mWindowManager.removeView(this);
    }

    public void setAngleListener(OnAngleChangeListener angleListener) {
        mAngleListener = angleListener;
    }
}
