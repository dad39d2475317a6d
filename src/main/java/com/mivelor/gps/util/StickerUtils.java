/*
 * Keeps one StickerView inside a lazily created singleton and forwards add, remove and
 * angle-listener calls to whichever view is current.
 */
package com.mivelor.gps.util;

import android.content.Context;

import com.mivelor.gps.weidget.StickerView;

public class StickerUtils {

    private Context mContext;
    private StickerView mStickerView;
    private static StickerUtils instance;

    public StickerUtils(Context mContext) {
        this.mContext = mContext;
        mStickerView = new StickerView(mContext);
    }

    /**
     * Double-checked lazy creation: the first caller's context is kept, and contexts passed on
     * later calls are ignored.
     */
    public static StickerUtils getInstance(Context mContext) {
        if (instance == null) {
            synchronized (StickerUtils.class) {
                if (instance == null) {
                    instance = new StickerUtils(mContext);
                }
            }
        }
        return instance;
    }

    public void addStickView() {
        mStickerView.addSelf();
    }

    public void removeStickView() {
        mStickerView.removeSelf();
    }

    public void setAngleListener(StickerView.OnAngleChangeListener onAngleChangeListener) {
        mStickerView.setAngleListener(onAngleChangeListener);
    }

    public void flush() {
        // Swaps in a new view built from the stored context; the previous view is not removed
        // here, and any listener must be set again.
        mStickerView = new StickerView(mContext);
        mStickerView.setAngleListener(null);
    }
}
