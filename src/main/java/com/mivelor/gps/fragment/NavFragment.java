/*
 * Base class for the navigation list pages. It stores a visibility listener, a show id and a title
 * string resource for the host, and each page must supply reloadData to re-read its content.
 */
package com.mivelor.gps.fragment;

import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

public abstract class NavFragment extends Fragment {
    protected OnShowingListener mOnShowingListener;
    protected int showId;
    @StringRes protected int mTitle;

    public void setOnShowingListener(OnShowingListener listener) {
        this.mOnShowingListener = listener;
    }

    /**
     * Pages call this when they become visible; both subclasses shown pass false.
     */
    public interface OnShowingListener {
        public void onShowing(boolean isShowing);
    }

    public int getTitle() {
        return mTitle;
    }

    public void setTitle(int mTitle) {
        this.mTitle = mTitle;
    }

    public int getShowId() {
        return showId;
    }

    public void setShowId(int showId) {
        this.showId = showId;
    }

    public abstract void reloadData();
}
