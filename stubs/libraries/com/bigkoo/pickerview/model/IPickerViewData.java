// Stand-in for Android-PickerView 3.x IPickerViewData (not the real library): an item that names itself in a picker column.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
