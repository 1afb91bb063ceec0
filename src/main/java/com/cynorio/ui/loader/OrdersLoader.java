/*
 * A ModelLoader typed to Order rows that adds nothing beyond its constructor.
 */
package com.cynorio.ui.loader;

import android.content.Context;

import com.activeandroid.ModelLoader;
import com.activeandroid.query.From;
import com.cynorio.db.Order;

/**
 * Loads the orders a query selects.
 */
public class OrdersLoader extends ModelLoader<Order> {

    public OrdersLoader(Context context, From query) {
        super(context, query);
    }
}
