/*
 * Shows saved points in a ListView using the built-in two-line row. setDatas swaps in the list, or
 * an empty one for null, and asks for a redraw. getView fills both lines of a row, reusing a
 * recycled row when there is one.
 */
package com.mivelor.gps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivelor.gps.entity.RecordsData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The favorites and location records: the address, then the country and the coordinates. Each
 * row carries its RecordsData as its tag.
 */
public class RecordsAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts empty, and setDatas keeps the caller's list rather than a copy of it.
     */
    private List<RecordsData> mDatas = new ArrayList<>();

    public RecordsAdapter(Context context) {
        mContext = context;
    }

    public void setDatas(List<RecordsData> datas) {
        mDatas = datas == null ? new ArrayList<RecordsData>() : datas;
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
        // The id is the position, so it is only valid until setDatas replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // For country "France" at 48.8566, 2.3522 the second line reads "France  48.85660,
        // 2.35220", with two spaces after the country. Locale.US keeps a dot as the decimal mark
        // whatever the device locale is.
        RecordsData data = mDatas.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(data.getAddress());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(String.format(Locale.US,
                "%s  %.5f, %.5f", data.getCountry(), data.getLatitude(), data.getLongitude()));
        convertView.setTag(data);
        return convertView;
    }
}
