package com.cynorio.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.cynorio.json.DriverGroup;

/**
 * Spinner adapter showing driver groups by name, in the order of the array given.
 */
public class DriverGroupAdapter extends ArrayAdapter<DriverGroup> {

    public DriverGroupAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public void setData(DriverGroup[] driverGroups) {
        clear();
        addAll(driverGroups);
    }
}
