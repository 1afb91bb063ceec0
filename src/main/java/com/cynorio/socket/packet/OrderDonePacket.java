package com.cynorio.socket.packet;

import com.cynorio.App;
import com.cynorio.db.Order;
import com.cynorio.socket.data.PaymentData;
import com.cynorio.taximeter.Taximeter;
import com.cynorio.taximeter.TaximeterHelper;

import java.util.List;

/**
 * The driver reports the order done. Body: [orderId, payments, price, distance (m), time (s)];
 * price is the taximeter's when it measured the order (then distance and time too), else the
 * order's own price with 0 distance and time.
 */
public class OrderDonePacket extends Packet {

    public OrderDonePacket(App app, Order order, List<PaymentData> payments, Taximeter taximeter) {
        this(TaximeterHelper.isUseTaximeter(app, order) ? taximeter : null, app, order, payments);
    }

    private OrderDonePacket(Taximeter measured, App app, Order order, List<PaymentData> payments) {
        super(PacketCode.ORDER_DONE_PACKET_CODE, order.orderId, payments,
                measured != null ? TaximeterHelper.getPrice(app, measured, order) : order.price,
                measured != null ? measured.getStatement().getDistance() : 0d,
                measured != null ? measured.getStatement().getTime() : 0);
    }
}
