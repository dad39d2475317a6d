/*
 * Caps the height of a list while still letting it shrink to fit fewer rows.
 */
package com.mivelor.gps.weidget;

import android.content.Context;
import android.widget.ListView;

/**
 * A ListView that grows with its rows up to the height given to setListViewHeight.
 */
public class MaxListView extends ListView {
    /**
     * -1, or any value of 0 or less, means no cap, and the parent's height spec is used as given.
     */
    private int mListViewHeight = -1;

    public MaxListView(Context context) {
        super(context);
    }

    public void setListViewHeight(int listViewHeight) {
        mListViewHeight = listViewHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mListViewHeight > 0) {
            // With a cap of 600 px, AT_MOST lets 3 rows of 100 px measure 300 px, while 20 rows
            // stop at 600 px and scroll.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mListViewHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
