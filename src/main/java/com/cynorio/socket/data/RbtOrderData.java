/*
 * Holds one RBT order as decoded from a MessagePack packet and exposes it through the OrderData
 * interface. The public fields are filled by position according to their @Index values. The
 * getters mostly return those fields as they are, while getDate parses the date string and
 * getDestinationAddress merges the stop list with the final address. Values the packet does not
 * carry get fixed answers: null for commission and payment types, zero for time, destination
 * coordinates, discounts and markups, and Order.Source.RBT as the source.
 */
package com.cynorio.socket.data;

import android.text.TextUtils;

import com.cynorio.db.Order;
import com.cynorio.utils.TimeUtils;

import java.util.Date;
import java.util.List;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;
import org.msgpack.annotation.Optional;

/**
 * Data class for packet describing RBT order.
 */

@Message
public class RbtOrderData implements OrderData {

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
    public String destinationAddress;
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
        // Stops come first, one per line, then the final address: destinations ["A","B"] with
        // destinationAddress "C" gives "A\nB\nC". With a null address it gives "A\nB\n" with a
        // trailing newline, and with neither it gives an empty string, never null.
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
    public Order.Source getSource() {
        return Order.Source.RBT;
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
