/*
 * Gives a common read-only view of an offered order, so code that stores or shows orders does not
 * depend on which packet class carried it. Only getters are declared, and each implementing class
 * maps its own fields onto them.
 */
package com.cynorio.socket.data;

import com.cynorio.db.Order;

import java.util.Date;
import java.util.List;

/**
 * An order offered by the server, whatever packet it came in.
 */
public interface OrderData {

    int getOrderId();

    int getOrderType();

    String getAddress();

    double getLat();

    double getLng();

    int getCarType();

    int getParkingId();

    String getDestinationAddress();

    /**
     * A boxed Integer, so unlike getParkingId this value can be null.
     */
    Integer getDestinationParkingId();

    double getPrice();

    List<Integer> getDriverExtras();

    List<Integer> getCarExtras();

    String getNote();

    boolean isAcceptable();

    Date getDate();

    String getSellerName();

    int getDistance();

    Order.Source getSource();

    String getComission();

    List<Integer> getPaymentTypes();

    int getTime();

    double getDestinationLat();

    double getDestinationLng();

    float getDiscountAmount();

    float getDiscountPercent();

    float getMarkupPercent();

    float getMarkupAmount();
}
