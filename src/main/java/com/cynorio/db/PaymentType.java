/*
 * Keeps two kinds of row in one table: config rows tied to an order type, whose order is null, and
 * rows tied to one order through OrderRow. Both query methods return a From that is not yet run,
 * so the caller can add ordering and then execute it. The payment limits are kept both as amounts
 * and as percents.
 */
package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;

/** A way to pay, either configured for an order type or bound to one order. */
@Table(name = "PaymentTypes")
public class PaymentType extends Model {

    @Column public int typeId;
    @Column public String name;
    @Column public boolean bonus;
    @Column public boolean inputCheckNumber;
    @Column public double minPayment;
    @Column public float minPaymentPercent;
    @Column public double maxPayment;
    @Column public float maxPaymentPercent;
    @Column public boolean enabled;
    @Column public OrderType orderType;
    /** Null for the rows of the config packet. */
    @Column(name = "OrderRow") public Order order;

    /**
     * Takes the order's row id from Model.getId(), not its server orderId.
     */
    public static From getByOrderQuery(long orderRowId) {
        return new Select().from(PaymentType.class).where("OrderRow = ?", orderRowId);
    }

    public static From getByOrderTypeQuery(long orderTypeRowId, boolean enabled) {
        // The two chained where calls are joined with AND, so only rows of that order type with
        // the given enabled value match.
        return new Select().from(PaymentType.class)
                .where("orderType = ?", orderTypeRowId).where("enabled = ?", enabled);
    }

    @Override
    public String toString() {
        return name;
    }
}
