package com.cynorio.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.cynorio.db.PaymentType;

import java.util.List;

/**
 * Spinner adapter showing payment type names.
 */
public class PaymentTypeAdapter extends ArrayAdapter<PaymentType> {

    public PaymentTypeAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public void setData(List<PaymentType> data) {
        setNotifyOnChange(false);
        clear();
        addAll(data);
        notifyDataSetChanged();
    }
}
