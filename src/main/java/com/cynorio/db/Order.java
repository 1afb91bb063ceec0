/*
 * Stores each order as a row whose current flag splits the rows into the one accepted order and
 * the orders still on offer. The static queries read these two groups and find a row by the
 * server's order id.
 */
package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.cynorio.taximeter.TaximeterCalcMethod;

import java.util.Date;
import java.util.List;

/** An order offered to the driver; at most one is current (accepted). */
@Table(name = "Orders")
public class Order extends Model {

    /** Which service the order came from; it picks the accept packet. */
    public enum Source {OWN, UPUP, RBT, MULTI_TAXI, EXCHANGE}

    /**
     * The server's order id, which differs from the row id returned by Model.getId().
     */
    @Column public int orderId;
    @Column public Source source;
    @Column public OrderType type;
    @Column public TaximeterCalcMethod taximeterCalcMethod;
    @Column public double price;
    @Column public double bonusesPaymentAmount;
    @Column public double clientBonusBalance;
    @Column public String address;
    @Column public double lat;
    @Column public double lng;
    @Column public Date date;
    @Column public String destinationAddress;
    @Column public String note;
    @Column public String sellerName;
    @Column public int distance;
    @Column public String comission;
    @Column public int carType;
    @Column public int parkingId;
    @Column public boolean acceptable;
    @Column public boolean current;
    @Column public Tariff tariff;

    public static Order getByOrderId(int orderId) {
        return new Select().from(Order.class).where("orderId = ?", orderId).executeSingle();
    }

    public static Order getCurrent() {
        // The column name is quoted because CURRENT is an SQLite keyword; executeSingle returns
        // only one row and gives null when no order is current.
        return new Select().from(Order.class).where("\"current\" = ?", true).executeSingle();
    }

    public static List<Order> getOffered() {
        // Returns an empty list, not null, when no order is on offer.
        return new Select().from(Order.class).where("\"current\" = ?", false).execute();
    }
}
