// Stand-in for the ActiveAndroid ORM (com.activeandroid), which no registry here serves.
package com.activeandroid.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** An ArrayAdapter whose rows show each item's toString(). */
public class ModelAdapter<T> extends ArrayAdapter<T> {

    public ModelAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    /** Replaces the items; null leaves the adapter empty. */
    public void setData(List<T> data) {
        setNotifyOnChange(false);
        clear();
        if (data != null) {
            addAll(data);
        }
        notifyDataSetChanged();
    }
}
