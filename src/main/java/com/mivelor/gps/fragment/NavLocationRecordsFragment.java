/*
 * Ties the history list to the fragment lifecycle. onActivityCreated creates the adapter and
 * subscribes to EventBus, binds the views, loads history from StorageUtil and attaches the row
 * click handler, and onDestroyView ends the subscription. Row taps post OnStartMockFragment with
 * the record's latitude and longitude, and reloadData lets the host refresh the list on demand.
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

/**
 * Lists location history records. It matches the favorites page except that it reads and clears
 * the history store and listens for OnClearRecordsEvent.
 */
public class NavLocationRecordsFragment extends NavFragment {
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

        // Order matters: initView needs the adapter from initData, and setEvent needs the list
        // view that initView finds.
        initData();
        initView();
        setEvent();
    }

    private void initData() {
        mAdapter = new RecordsAdapter(getActivity());
        // Registers for OnClearRecordsEvent when the activity is created.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        // Matches the register call in initData, so clear events stop reaching this fragment once
        // its view is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void initView() {
        mListView = (ListView) getView().findViewById(R.id.nav_list_view);
        mListView.setAdapter(mAdapter);
        // The tip view must be found before refreshData below, which changes its visibility.
        recordsTip = (TextView) getView().findViewById(R.id.nav_list_no_records_tip);

        List<RecordsData> datas = StorageUtil.getRecordsHistoryDatas();
        refreshData(datas);
    }

    private void setEvent() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Expects the row view's tag to hold its RecordsData; an untagged row is ignored.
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
        // When the page becomes visible, it reports false to the listener, if one is set, before
        // the framework records the hint.
        if (isVisibleToUser && mOnShowingListener != null) {
            mOnShowingListener.onShowing(false);
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    public void onEvent(EventData.OnClearRecordsEvent event) {
        // Storing null empties the history, and the list then shows whatever the store returns
        // after clearing; the tip appears when that result is null or empty.
        StorageUtil.saveRecordsHistoryDatas(null);
        refreshData(StorageUtil.getRecordsHistoryDatas());
    }

    private void refreshData(List<RecordsData> datas) {
        // Skips all work while the adapter is still unset, as it is before initData runs.
        if (mAdapter != null) {
            mAdapter.setDatas(datas);

            if (datas == null || datas.size() == 0) {
                recordsTip.setVisibility(View.VISIBLE);
            } else {
                recordsTip.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void reloadData() {
        // Re-reads history from storage on each call, which picks up records added elsewhere.
        List<RecordsData> datas = StorageUtil.getRecordsHistoryDatas();
        refreshData(datas);
    }
}
