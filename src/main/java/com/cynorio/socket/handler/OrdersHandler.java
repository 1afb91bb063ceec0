/*
 * Called on the client's reader thread for any OrderData subtype: the Order row is found by server
 * order id or created, filled and saved, its address rows are rebuilt, and one event is posted
 * straight from this thread.
 */
package com.cynorio.socket.handler;

import android.text.TextUtils;

import com.activeandroid.query.Delete;
import com.cynorio.App;
import com.cynorio.db.Address;
import com.cynorio.db.Order;
import com.cynorio.db.OrderType;
import com.cynorio.driver.DriverEvents;
import com.cynorio.socket.data.OrderData;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Stores the one order of an orders packet (a known order id updates its row) with its address
 * rows: the pickup, then one per destination line. A new offer is announced with OrderReceived;
 * the current order sent again after a login only with CurrentOrderChanged.
 */
public class OrdersHandler<T extends OrderData> extends AbstractPacketHandler<T> {

    public OrdersHandler(App app, Class<T> dataClass) {
        super(app, dataClass);
    }

    @Override
    public void handle(T data) {
        Order order = Order.getByOrderId(data.getOrderId());
        if (order == null) {
            order = new Order();
        } else {
            // Resending a known order would otherwise add a second set of address rows.
            new Delete().from(Address.class).where("OrderRow = ?", order.getId()).execute();
        }
        List<String> destinations = new ArrayList<>();
        if (data.getDestinationAddress() != null) {
            // Empty lines are dropped: "A\n\nB" gives A and B, stored as "A\nB"; no non-empty line
            // stores null.
            for (String line : data.getDestinationAddress().split("\n")) {
                if (!line.isEmpty()) {
                    destinations.add(line);
                }
            }
        }
        order.orderId = data.getOrderId();
        order.source = data.getSource();
        order.type = OrderType.getByTypeId(data.getOrderType());
        // An unknown order type leaves the calc method and tariff as they were on an existing row.
        if (order.type != null) {
            order.taximeterCalcMethod = order.type.taximeterWithPrice;
            order.tariff = order.type.tariff;
        }
        order.price = data.getPrice();
        order.address = data.getAddress();
        order.lat = data.getLat();
        order.lng = data.getLng();
        order.date = data.getDate();
        order.destinationAddress = destinations.isEmpty() ? null : TextUtils.join("\n", destinations);
        order.note = data.getNote();
        order.sellerName = data.getSellerName();
        order.distance = data.getDistance();
        order.comission = data.getComission();
        order.carType = data.getCarType();
        order.parkingId = data.getParkingId();
        order.acceptable = data.isAcceptable();
        // Saved before the addresses, which refer to the order's row id that a new Order only gets
        // here.
        order.save();

        saveAddress(order, data.getAddress(), data.getLat(), data.getLng());
        for (String destination : destinations) {
            // Every destination line gets the same destination coordinates from the packet.
            saveAddress(order, destination, data.getDestinationLat(), data.getDestinationLng());
        }
        // current is never set here, so it is false for a new row and keeps the value already
        // stored on an existing one.
        EventBus.getDefault().post(order.current ? new DriverEvents.CurrentOrderChanged()
                : new DriverEvents.OrderReceived(order.getId()));
    }

    private void saveAddress(Order order, String text, double lat, double lng) {
        Address address = new Address();
        address.order = order;
        address.address = text;
        address.lat = lat;
        address.lng = lng;
        address.save();
    }
}
