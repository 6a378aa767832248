/*
 * Builds the home tab's entries. The scan button starts HMS Scan Kit from the host activity, and
 * the hot-list and course entries open their screens. A "TOP" broadcast, listened for only between
 * onCreateView and onDestroyView, scrolls the page back to its start.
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
import android.widget.ScrollView;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.BaseWorkerFragment;

/** Tab one: the scan entry, the hot lists and the courses; scrolls back up on "TOP". */
public class MainHomeFragment extends BaseWorkerFragment {
    private ScrollView svHome;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mainhome, container, false);
        svHome = view.findViewById(R.id.sv_home);
        // The scan result goes to MainActivity's onActivityResult (request code 1).
        view.findViewById(R.id.ll_scan).setOnClickListener(v -> ScanUtil.startScan(getActivity(), 1, null));
        view.findViewById(R.id.ll_hot).setOnClickListener(v -> startActivity(new Intent(getActivity(), HotListActivity.class)));
        view.findViewById(R.id.ll_course).setOnClickListener(v -> startActivity(new Intent(getActivity(), ExtensionCourseActivity.class)));
        // The receiver is registered on the host activity, so onDestroyView must unregister it
        // from that same activity.
        getActivity().registerReceiver(topReceiver, new IntentFilter("TOP"));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(topReceiver);
    }

    private final BroadcastReceiver topReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Receivers registered without a handler run on the main thread, so touching the view
            // here needs no thread switch.
            svHome.scrollTo(0, 0);
        }
    };
}
