/*
 * Shows a list as single-choice dialog entries and reports the tapped entry. setDatas must be
 * called before the dialog is created, because onCreateDialog reads the list size straight away.
 * setDefaultSelected and setListener are optional. The dialog closes after any tap.
 */
package com.mivelor.gps.weidget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.mivelor.gps.entity.WheelBaseData;

import java.util.List;

/**
 * Picks one entry of a list, with the entry whose data equals the default already selected.
 */
public class SingleWheelDialog<T> extends DialogFragment {
    private List<WheelBaseData<T>> mDatas;
    private T mDefaultSelected;
    private OnSelectedListener<T> mListener;

    public interface OnSelectedListener<T> {
        void getSelected(WheelBaseData<T> data, int position);
    }

    public void setDatas(List<WheelBaseData<T>> datas) {
        mDatas = datas;
    }

    public void setDefaultSelected(T defaultSelected) {
        mDefaultSelected = defaultSelected;
    }

    public void setListener(OnSelectedListener<T> listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] texts = new String[mDatas.size()];
        // Stays -1 when nothing matches the default, or when there is no default, so no entry
        // starts checked.
        int selected = -1;
        for (int i = 0; i < texts.length; i++) {
            texts[i] = mDatas.get(i).getShowText();
            // The loop does not stop at a match, so if several entries equal the default, the last
            // one is the one checked.
            if (mDefaultSelected != null && mDefaultSelected.equals(mDatas.get(i).getData())) {
                selected = i;
            }
        }
        return new AlertDialog.Builder(getActivity()).setSingleChoiceItems(texts, selected,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener the tap still closes the dialog, but the choice is not
                        // reported anywhere.
                        if (mListener != null) {
                            // which is the tapped index into mDatas, so the entry and its position
                            // are passed together.
                            mListener.getSelected(mDatas.get(which), which);
                        }
                        dismiss();
                    }
                }).create();
    }
}
