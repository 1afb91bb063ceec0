/*
 * Called on the client's reader thread: the database rows are removed there, and only the
 * taximeter stop and the CurrentOrderChanged event are posted to the main thread.
 */
package com.cynorio.socket.handler;

import com.activeandroid.query.Delete;
import com.cynorio.App;
import com.cynorio.db.Address;
import com.cynorio.db.Order;
import com.cynorio.driver.DriverEvents;
import com.cynorio.socket.data.DeleteOrderData;

import de.greenrobot.event.EventBus;

/**
 * Deletes the order and its addresses; when it was the current order the taximeter stops.
 */
public class DeleteOrderHandler extends AbstractPacketHandler<DeleteOrderData> {

    public DeleteOrderHandler(App app) {
        super(app, DeleteOrderData.class);
    }

    @Override
    public void handle(DeleteOrderData data) {
        Order order = Order.getByOrderId(data.orderId);
        // An unknown order id deletes nothing and posts no event.
        if (order == null) {
            return;
        }
        boolean current = order.current;
        // Address rows point at the order by its row id, so they are deleted together with it.
        new Delete().from(Address.class).where("OrderRow = ?", order.getId()).execute();
        order.delete();
        runOnUiThread(() -> {
            if (current) {
                app.getTaximeter().stop();
            }
            EventBus.getDefault().post(new DriverEvents.CurrentOrderChanged());
        });
    }
}
