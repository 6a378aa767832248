/*
 * Lists the runs stored locally for the cached appuser_id, one text row each, and opens
 * RecordDetailsActivity with the chosen run's id. load() fills the runs list and the adapter's
 * strings in the same order, so one list position indexes both. load() runs once when the view is
 * built and again on each "update_db_data" broadcast while the view exists.
 */
package com.zalvivex.keyuanbao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.AppDataCache;
import com.zalvivex.keyuanbao.base.BaseWorkerFragment;
import com.zalvivex.keyuanbao.dao.MapDataDaoUtil;
import com.zalvivex.keyuanbao.dao.MapDataEntity;

import java.util.ArrayList;
import java.util.List;

/** Tab four (客源记录): the user's saved runs, reloaded on "update_db_data"; a run opens its details. */
public class MainFourFragment extends BaseWorkerFragment {
    private final List<MapDataEntity> runs = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mainfour, container, false);
        ListView lvRecords = view.findViewById(R.id.lv_records);
        lvRecords.setEmptyView(view.findViewById(R.id.tv_empty));
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>());
        lvRecords.setAdapter(adapter);
        lvRecords.setOnItemClickListener((parent, v, position, id) -> startActivity(
                new Intent(getActivity(), RecordDetailsActivity.class).putExtra("id", runs.get(position).getId())));
        // The receiver is registered here and unregistered in onDestroyView, so it is active only
        // while the view exists.
        getActivity().registerReceiver(updateReceiver, new IntentFilter("update_db_data"));
        load();
        return view;
    }

    private void load() {
        runs.clear();
        runs.addAll(new MapDataDaoUtil(getActivity()).queryAllMapDataEntity(AppDataCache.getInstance().getString("appuser_id")));
        adapter.clear();
        for (MapDataEntity run : runs) {
            // Type 2 is labelled 工商拓客 and any other type 地图拓客. For example, a type-1 run titled A
            // in area B with 3 points at time T shows A, then a line break, then "地图拓客 · B · 3条 ·
            // T".
            adapter.add(run.getTitle() + "\n" + (run.getType() == 2 ? "工商拓客" : "地图拓客") + " · " + run.getArea()
                    + " · " + run.getMapInfo().size() + "条 · " + run.getTime());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(updateReceiver);
    }

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            load();
        }
    };
}
