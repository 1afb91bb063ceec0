/*
 * Base for order dialogs: onCreate inflates dialog_order and keeps its OrderView, subclasses pass
 * contentView to their dialog builder, and they call showOrder once they have an order.
 */
package com.cynorio.ui.fragment.dialog;

import android.os.Bundle;
import android.view.View;

import com.cynorio.R;
import com.cynorio.db.Order;
import com.cynorio.ui.view.OrderView;

public abstract class BaseOrderDialogFragment extends BaseDialogFragment {

    private OrderView orderView;

    /**
     * Package-private so subclasses can use it as their dialog view; set only after onCreate has
     * run.
     */
    View contentView;

    public BaseOrderDialogFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_order, null);
        orderView = contentView.findViewById(R.id.orderView);
    }

    void showOrder(final Order order) {
        orderView.setOrder(order);
    }

}
