/*
 * Builds three radio groups at runtime from the label arrays, each starting on its first choice,
 * 不限. On 确定 it reads each group's checked index and maps it through a value array: status and type
 * send their labels, and capital sends the matching CAPITAL_VALUES range.
 */
package com.zalvivex.keyuanbao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.BaseWorkerFragment;

/**
 * The drawer's first pane: found status, registered capital and company type. 确定 broadcasts
 * "SEND" with the chosen values in foundStatus, regCapita and entType ("" for 不限).
 */
public class IndustrialFragment extends BaseWorkerFragment {
    /**
     * Index 0 of each array is the unrestricted choice, which value() turns into "".
     */
    private static final String[] STATUS = {"不限", "存续", "在业", "注销", "吊销"};
    private static final String[] CAPITAL = {"不限", "100万以下", "100-500万", "500-1000万", "1000万以上"};
    /** regCapita for each CAPITAL entry: a range in 万元, "from-to" with an open end left empty. */
    private static final String[] CAPITAL_VALUES = {"", "0-100", "100-500", "500-1000", "1000-"};
    private static final String[] TYPE = {"不限", "有限责任公司", "股份有限公司", "个体工商户", "个人独资企业"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_industrial, container, false);
        RadioGroup status = fill(view.findViewById(R.id.rg_found_status), STATUS);
        RadioGroup capital = fill(view.findViewById(R.id.rg_reg_capita), CAPITAL);
        RadioGroup type = fill(view.findViewById(R.id.rg_ent_type), TYPE);
        view.findViewById(R.id.tv_sure).setOnClickListener(v -> {
            Intent intent = new Intent("SEND");
            intent.putExtra("foundStatus", value(status, STATUS));
            intent.putExtra("regCapita", value(capital, CAPITAL_VALUES));
            intent.putExtra("entType", value(type, TYPE));
            requireContext().sendBroadcast(intent);
        });
        return view;
    }

    private RadioGroup fill(RadioGroup group, String[] labels) {
        for (int i = 0; i < labels.length; i++) {
            RadioButton button = new RadioButton(group.getContext());
            // A generated id lets check() and getCheckedRadioButtonId find the button, and the tag
            // keeps its index into the arrays.
            button.setId(View.generateViewId());
            button.setText(labels[i]);
            button.setTag(i);
            group.addView(button);
        }
        // Checking the first button means each group has a checked button by the time value()
        // runs.
        group.check(group.getChildAt(0).getId());
        return group;
    }

    private static String value(RadioGroup group, String[] values) {
        // The third capital button has tag 2, so regCapita is CAPITAL_VALUES[2], "100-500".
        int i = (Integer) group.findViewById(group.getCheckedRadioButtonId()).getTag();
        return i == 0 ? "" : values[i];
    }
}
