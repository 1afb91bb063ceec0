package com.cynorio.socket.handler;

import com.cynorio.App;
import com.cynorio.db.Order;
import com.cynorio.db.Tariff;
import com.cynorio.driver.DriverEvents;
import com.cynorio.socket.data.CurrentOrderData;

import de.greenrobot.event.EventBus;

/**
 * The accepted order becomes current, on the given tariff, and the taximeter starts on it (unless
 * it already runs, as after a reconnect).
 */
public class CurrentOrderHandler extends AbstractPacketHandler<CurrentOrderData> {

    public CurrentOrderHandler(App app) {
        super(app, CurrentOrderData.class);
    }

    @Override
    public void handle(CurrentOrderData data) {
        Order order = Order.getByOrderId(data.orderId);
        if (order == null) {
            return;
        }
        Tariff tariff = Tariff.getByTariffId(data.tariffId);
        if (tariff != null) {
            order.tariff = tariff;
        }
        order.current = true;
        order.save();
        runOnUiThread(() -> {
            if (!app.getTaximeter().isStarted()) {
                app.getTaximeter().start(order);
            }
            EventBus.getDefault().post(new DriverEvents.CurrentOrderChanged());
        });
    }
}
