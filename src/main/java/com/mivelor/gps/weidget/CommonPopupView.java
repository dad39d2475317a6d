package com.mivelor.gps.weidget;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

/**
 * The full-screen, dimmed backdrop of the search-result popup, with the result list at its top.
 */
public class CommonPopupView extends FrameLayout {
    private MaxListView mListView;

    public CommonPopupView(Context context) {
        super(context);
        // 0x99000000 is black at alpha 0x99, which is 153 of 255 or about 60% opaque, so whatever
        // lies behind shows through dimmed.
        setBackgroundColor(0x99000000);
        mListView = new MaxListView(context);
        mListView.setBackgroundColor(Color.WHITE);
        // Wrap content keeps the list only as tall as its rows, up to MaxListView's cap.
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public MaxListView getListView() {
        return mListView;
    }
}
