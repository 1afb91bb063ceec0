/*
 * A vertical layout that inflates view_order into itself and fills its four text views from an
 * Order. The currency for the price comes from the app's preferences.
 */
package com.cynorio.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.db.Order;
import com.cynorio.utils.Format;

/**
 * Shows an order's pickup address, destination, price and note.
 */
public class OrderView extends LinearLayout {

    private final TextView address;
    private final TextView destination;
    private final TextView price;
    private final TextView note;

    public OrderView(Context context) {
        this(context, null);
    }

    public OrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot is true, so the layout's views become children of this view and the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_order, this, true);
        address = findViewById(R.id.order_view_textView_address);
        destination = findViewById(R.id.order_view_textView_destination);
        price = findViewById(R.id.order_view_textView_price);
        note = findViewById(R.id.order_view_textView_note);
    }

    /**
     * Shows the order; null clears every field and hides the view.
     */
    public void setOrder(Order order) {
        setVisibility(order == null ? GONE : VISIBLE);
        // Read on every call, so a changed currency shows on the next setOrder. The cast requires
        // the application context to be the App.
        String currency = ((App) getContext().getApplicationContext()).getPreferences().getCurrency();
        address.setText(order == null ? null : order.address);
        destination.setText(order == null ? null : order.destinationAddress);
        // A price of 12.5 with currency "EUR" shows "12.5 EUR", and 300 shows "300 EUR".
        price.setText(order == null ? null : Format.formatDouble(order.price, currency));
        note.setText(order == null ? null : order.note);
    }
}
