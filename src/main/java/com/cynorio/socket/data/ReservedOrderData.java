/*
 * Carries a reserved order decoded from a MessagePack packet and adapts it to OrderData; the
 * packet has only id, type, address, date, car type and parking. Every other getter returns a
 * constant: zero for coordinates, price, distance and destination parking, null for text fields,
 * true for acceptability, and Order.Source.OWN as the source. Callers of OrderData can therefore
 * handle it like any other order.
 */
package com.cynorio.socket.data;

import com.cynorio.db.Order;
import com.cynorio.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

@Message
public class ReservedOrderData implements OrderData {

    @Index(0)
    public int orderId;
    @Index(1)
    public int orderType;
    @Index(2)
    public String address;
    @Index(3)
    public String date;
    /**
     * Stored as autoTypeId but returned from getCarType; -1 is the value the object holds before
     * decoding sets it.
     */
    @Index(4)
    public int autoTypeId = -1;
    @Index(5)
    public int parkingId = -1;

    @Override
    public int getOrderId() {
        return orderId;
    }

    @Override
    public int getOrderType() {
        return orderType;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public double getLat() {
        return 0;
    }

    @Override
    public double getLng() {
        return 0;
    }

    @Override
    public int getCarType() {
        return autoTypeId;
    }

    @Override
    public int getParkingId() {
        return parkingId;
    }

    @Override
    public String getDestinationAddress() {
        return null;
    }

    /**
     * Returns 0 here, whereas the RBT and UpUp packets start their destinationParkingId at -1.
     */
    @Override
    public Integer getDestinationParkingId() {
        return 0;
    }

    @Override
    public double getPrice() {
        return 0;
    }

    @Override
    public List<Integer> getDriverExtras() {
        // Builds a new empty list on each call rather than returning null, so callers can iterate
        // without a null check, but any items they add are not kept.
        return new ArrayList<>();
    }

    @Override
    public List<Integer> getCarExtras() {
        return new ArrayList<>();
    }

    @Override
    public String getNote() {
        return null;
    }

    @Override
    public boolean isAcceptable() {
        return true;
    }

    @Override
    public Date getDate() {
        return TimeUtils.stringToDate(date);
    }

    @Override
    public String getSellerName() {
        return null;
    }

    @Override
    public int getDistance() {
        return 0;
    }

    @Override
    public Order.Source getSource() {
        return Order.Source.OWN;
    }

    @Override
    public String getComission() {
        return null;
    }

    @Override
    public List<Integer> getPaymentTypes() {
        return null;
    }

    @Override
    public int getTime() {
        return 0;
    }

    @Override
    public double getDestinationLat() {
        return 0;
    }

    @Override
    public double getDestinationLng() {
        return 0;
    }

    @Override
    public float getDiscountAmount() {
        return 0;
    }

    @Override
    public float getDiscountPercent() {
        return 0;
    }

    @Override
    public float getMarkupPercent() {
        return 0;
    }

    @Override
    public float getMarkupAmount() {
        return 0;
    }
}
