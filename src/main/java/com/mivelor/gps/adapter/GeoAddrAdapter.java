/*
 * Shows geocoding results in a ListView, one built-in single-line row per result with its
 * formatted address as the text. setDatas swaps in the new list, or an empty one for null, and
 * then asks the view to redraw. getView reuses a recycled row when it gets one and tags the row
 * with its result, so a click handler can read the result back from the row.
 */
package com.mivelor.gps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivelor.gps.entity.GeoAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * The address search results. Each row carries its GeoAddress as its tag.
 */
public class GeoAddrAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts empty, so getCount is 0 before the first setDatas call. setDatas keeps the caller's
     * list itself, so changes the caller later makes to that list reach this adapter too.
     */
    private List<GeoAddress> mDatas = new ArrayList<>();

    public GeoAddrAdapter(Context context) {
        mContext = context;
    }

    public void setDatas(List<GeoAddress> datas) {
        mDatas = datas == null ? new ArrayList<GeoAddress>() : datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it only identifies a result until the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has text1, so it is only inflated when there is none to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        GeoAddress address = mDatas.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(address.getFormatted_address());
        convertView.setTag(address);
        return convertView;
    }
}
