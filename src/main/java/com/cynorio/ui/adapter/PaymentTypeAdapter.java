/*
 * Lists PaymentType models in a spinner, using simple_spinner_item for the closed spinner and
 * simple_spinner_dropdown_item for the open list's rows.
 */
package com.cynorio.ui.adapter;

import android.content.Context;

import com.activeandroid.widget.ModelAdapter;
import com.cynorio.db.PaymentType;

/**
 * Spinner adapter showing payment type names.
 */
public class PaymentTypeAdapter extends ModelAdapter<PaymentType> {

    public PaymentTypeAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
