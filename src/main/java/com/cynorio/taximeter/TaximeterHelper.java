package com.cynorio.taximeter;

import com.cynorio.App;
import com.cynorio.db.Order;

public final class TaximeterHelper {

    private TaximeterHelper() {
    }

    /**
     * True when the app's taximeter has measured this order.
     */
    public static boolean isUseTaximeter(App app, Order order) {
        Order measured = app.getTaximeter().getStatement().order;
        return order != null && (order == measured || order.equals(measured));
    }

    /**
     * The tariff's minimum price plus the statement's sum plus the zone charge, in cents.
     */
    public static double getPrice(App app, Taximeter taximeter, Order order) {
        Statement s = taximeter.getStatement();
        double minPrice = s.getTariff() != null ? s.getTariff().minPrice : 0;
        return Math.round((minPrice + s.getSum() + s.getZoneCharge()) * 100) / 100d;
    }
}
