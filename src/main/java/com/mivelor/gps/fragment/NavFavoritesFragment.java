/*
 * Shows stored favorite locations in a list, with a tip view when there are none. Once the
 * activity is created, it builds the adapter and registers on EventBus. It then finds its views,
 * loads favorites from StorageUtil and hooks up row clicks. A tapped row posts OnStartMockFragment
 * with that record's coordinates, and an OnClearFavoritesEvent empties the store and reloads the
 * list.
 */
package com.mivelor.gps.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivelor.gps.R;
import com.mivelor.gps.adapter.RecordsAdapter;
import com.mivelor.gps.entity.EventData;
import com.mivelor.gps.entity.RecordsData;
import com.mivelor.gps.util.StorageUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class NavFavoritesFragment extends NavFragment {
    private ListView mListView;
    private RecordsAdapter mAdapter;
    private TextView recordsTip;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nav_list_fragment, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: initView attaches the adapter made in initData, and setEvent needs the
        // list view that initView finds.
        initData();
        initView();
        setEvent();
    }

    private void initData() {
        mAdapter = new RecordsAdapter(getActivity());
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration from initData, so clear events stop reaching this fragment once
        // its view is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void initView() {
        mListView = (ListView) getView().findViewById(R.id.nav_list_view);
        recordsTip = (TextView) getView().findViewById(R.id.nav_list_no_records_tip);

        mListView.setAdapter(mAdapter);

        List<RecordsData> datas = StorageUtil.getFavoritesDatas();
        refreshData(datas);
    }

    private void setEvent() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on each row view carrying its RecordsData as a tag; a row without one
                // posts nothing.
                RecordsData data = (RecordsData) view.getTag();
                if (data != null) {
                    EventData.OnStartMockFragment event = new EventData.OnStartMockFragment();
                    event.setLat(data.getLatitude());
                    event.setLng(data.getLongitude());
                    EventBus.getDefault().post(event);
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        if (isVisibleToUser && mOnShowingListener != null) {
            mOnShowingListener.onShowing(false);
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    public void onEvent(EventData.OnClearFavoritesEvent event) {
        // Saving null clears the stored favorites, and the list then shows whatever the store
        // returns after clearing. EventBus finds this handler by its onEvent name and its
        // parameter type.
        StorageUtil.saveFavoritesDatas(null);
        refreshData(StorageUtil.getFavoritesDatas());
    }

    private void refreshData(List<RecordsData> datas) {
        // Does nothing until initData has made the adapter; initView finds recordsTip before its
        // first call here.
        if (mAdapter != null) {
            mAdapter.setDatas(datas);

            // The tip shows for a null list and for an empty one.
            if (datas == null || datas.size() == 0) {
                recordsTip.setVisibility(View.VISIBLE);
            } else {
                recordsTip.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void reloadData() {
        // Re-reads favorites from storage so that changes made elsewhere appear.
        List<RecordsData> datas = StorageUtil.getFavoritesDatas();
        refreshData(datas);
    }
}
