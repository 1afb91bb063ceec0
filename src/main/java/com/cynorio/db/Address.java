package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;

/** One address of an order: the pickup first, then the destination. */
@Table(name = "Addresses")
public class Address extends Model {

    @Column(name = "OrderRow") public Order order;
    @Column public String address;
    @Column public double lat;
    @Column public double lng;

    /** The addresses of the order with this row id, in the order they were stored. */
    public static From getQuery(long orderRowId) {
        return new Select().from(Address.class).where("OrderRow = ?", orderRowId).orderBy("Id");
    }

    @Override
    public String toString() {
        return address;
    }
}
