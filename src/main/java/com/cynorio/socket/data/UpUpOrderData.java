/*
 * Holds one UpUp order as decoded from a MessagePack packet and exposes it through OrderData.
 * Indexes 0 to 17 have the same layout as the RBT order, and index 18 adds an optional commission.
 * Getters return fields directly, except getDate, which parses the date string,
 * getDestinationAddress, which joins the stop list and the final address, and getComission, which
 * formats the commission. The source is Order.Source.UPUP, and values the packet does not carry,
 * such as payment types, time, destination coordinates, discounts and markups, are fixed at null
 * or zero.
 */
package com.cynorio.socket.data;

import android.text.TextUtils;

import com.cynorio.db.Order;
import com.cynorio.utils.Format;
import com.cynorio.utils.TimeUtils;

import java.util.Date;
import java.util.List;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;
import org.msgpack.annotation.Optional;

/**
 * Data class for packet describing UPUP order
 */
@Message
public class UpUpOrderData implements OrderData {

    @Index(0)
    public int orderId;
    @Index(1)
    public int orderType;
    @Index(2)
    public String address;
    @Index(3)
    public double lat;
    @Index(4)
    public double lng;
    @Index(5)
    public String date;
    @Index(6)
    public int carType = -1;
    @Index(7)
    public int parkingId = -1;
    @Index(8)
    public String destinationAddress;       // may be null
    @Index(9)
    public Integer destinationParkingId = -1;
    @Index(10)
    public double price;
    @Index(11)
    public List<Integer> driverExtras;
    @Index(12)
    public List<Integer> carExtras;
    @Index(13)
    public String note;
    @Index(14)
    public boolean acceptable = true;
    @Index(15)
    public String sellerName;

    @Index(16)
    public int distance;

    @Index(17)
    @Optional
    public List<String> destinations;

    @Index(18)
    @Optional
    public double comission;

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
        return lat;
    }

    @Override
    public double getLng() {
        return lng;
    }

    @Override
    public int getCarType() {
        return carType;
    }

    @Override
    public int getParkingId() {
        return parkingId;
    }

    @Override
    public String getDestinationAddress() {
        // Joins the stops with newlines and appends the final address: ["A"] plus "B" gives
        // "A\nB", and an empty list with a null address gives an empty string.
        StringBuilder sb = new StringBuilder();
        if (destinations != null && !destinations.isEmpty()) {
            sb.append(TextUtils.join("\n", destinations));
            sb.append("\n");
        }
        if (destinationAddress != null) {
            sb.append(destinationAddress);
        }
        return sb.toString();
    }

    @Override
    public Integer getDestinationParkingId() {
        return destinationParkingId;
    }

    @Override
    public double getPrice() {
        return price;
    }

    @Override
    public List<Integer> getDriverExtras() {
        return driverExtras;
    }

    @Override
    public List<Integer> getCarExtras() {
        return carExtras;
    }

    @Override
    public String getNote() {
        return note;
    }

    @Override
    public boolean isAcceptable() {
        return acceptable;
    }

    @Override
    public Date getDate() {
        return TimeUtils.stringToDate(date);
    }

    @Override
    public String getSellerName() {
        return sellerName;
    }

    @Override
    public int getDistance() {
        return distance;
    }

    @Override
    public String getComission() {
        // Only a positive commission goes through Format.formatDouble, for example 12.5. Zero,
        // which is also what an absent index 18 leaves, and any negative amount give null, the
        // same result the RBT order always returns.
        return comission > 0 ? Format.formatDouble(comission) : null;
    }

    @Override
    public Order.Source getSource() {
        return Order.Source.UPUP;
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
