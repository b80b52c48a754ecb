/*
 * Wraps a name so a picker view can display it, returning that name as the picker text.
 */
package com.fenvavia.batougongyi.model;

import com.bigkoo.pickerview.model.IPickerViewData;

public class ProvinceBean implements IPickerViewData {
    private String name;

    public ProvinceBean(String name) {
        this.name = name;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
