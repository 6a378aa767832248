/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: a dialog with
 * up to three linked wheels (Android's NumberPicker). Moving a wheel refills the wheels after it;
 * 确定 reports the chosen indexes to the listener.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> {
    private final Dialog dialog;
    private final NumberPicker[] wheels = new NumberPicker[3];
    private List<T> items1;
    private List<List<T>> items2;
    private List<List<List<T>>> items3;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        dialog = new Dialog(builder.context);
        LinearLayout root = new LinearLayout(builder.context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView sure = new TextView(builder.context);
        sure.setText("确定");
        sure.setGravity(Gravity.END);
        sure.setPadding(32, 24, 32, 24);
        sure.setTextColor(builder.textColorCenter);
        sure.setOnClickListener(v -> {
            dialog.dismiss();
            builder.listener.onOptionsSelect(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue(), v);
        });
        root.addView(sure);
        LinearLayout row = new LinearLayout(builder.context);
        row.setBackgroundColor(builder.dividerColor);
        int rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                builder.contentTextSize * builder.lineSpacingMultiplier * 5, builder.context.getResources().getDisplayMetrics());
        for (int i = 0; i < 3; i++) {
            NumberPicker wheel = new NumberPicker(builder.context);
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            wheel.setBackgroundColor(0xFFFFFFFF);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                wheel.setTextColor(builder.textColorCenter);
                wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, builder.contentTextSize,
                        builder.context.getResources().getDisplayMetrics()));
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, rowHeight, 1);
            lp.setMargins(1, 1, 1, 1);
            row.addView(wheel, lp);
            wheels[i] = wheel;
        }
        wheels[0].setOnValueChangedListener((p, o, n) -> refill(1));
        wheels[1].setOnValueChangedListener((p, o, n) -> refill(2));
        root.addView(row);
        dialog.setContentView(root);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        items1 = options1Items;
        items2 = options2Items;
        items3 = options3Items;
        fill(wheels[0], items1);
        refill(1);
    }

    /** Turns each wheel to the given index (kept within its list), the later wheels following. */
    public void setSelectOptions(int option1, int option2, int option3) {
        wheels[0].setValue(option1);
        refill(1);
        wheels[1].setValue(option2);
        refill(2);
        wheels[2].setValue(option3);
    }

    public void show() {
        dialog.show();
    }

    /** Fills wheel `from` (and after it wheel 2) with the lists under the current choice. */
    private void refill(int from) {
        int a = wheels[0].getValue();
        if (from == 1) {
            fill(wheels[1], items2 == null || items2.size() <= a ? null : items2.get(a));
        }
        int b = wheels[1].getValue();
        fill(wheels[2], items3 == null || items3.size() <= a || items3.get(a).size() <= b ? null : items3.get(a).get(b));
    }

    private void fill(NumberPicker wheel, List<T> items) {
        wheel.setVisibility(items == null ? android.view.View.GONE : android.view.View.VISIBLE);
        String[] texts = new String[items == null || items.isEmpty() ? 1 : items.size()];
        texts[0] = "";
        for (int i = 0; items != null && i < items.size(); i++) {
            T item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setValue(0);
        wheel.setWrapSelectorWheel(false);
    }
}
