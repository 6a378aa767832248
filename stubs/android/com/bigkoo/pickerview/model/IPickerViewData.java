/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: an item
 * that shows its own text on a picker wheel.
 */
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
