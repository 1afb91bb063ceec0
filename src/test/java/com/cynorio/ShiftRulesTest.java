/*
 * Checks shift rules beyond the basic flow: how many parkings one driver may stand in, which
 * packet accepting an order sends for each order source, how order packets with and without
 * trailing optional slots decode, and when rating notices show and sound. The UI tests log in as
 * 101 against the test dispatcher and reuse ShiftTest's parking and dialog helpers, while the
 * decoding and rating tests hand msgpack-encoded packets straight to the handlers.
 */
package com.cynorio;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.cynorio.ShiftTest.dialog;
import static com.cynorio.ShiftTest.parking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.cynorio.db.Address;
import com.cynorio.db.Order;
import com.cynorio.db.Parking;
import com.cynorio.socket.data.RatingData;
import com.cynorio.socket.data.ReservedOrderData;
import com.cynorio.socket.data.UpUpOrderData;
import com.cynorio.socket.handler.OrdersHandler;
import com.cynorio.socket.handler.RatingHandler;
import com.cynorio.socket.packet.Packet;
import com.cynorio.ui.activity.MainActivity;
import com.cynorio.ui.fragment.dialog.AcceptOrderDialogFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShiftRulesTest extends AppTestCase {

    @Test
    public void parkingLimitAllowsTakingBelowItWarnsAtItAndHidesTakePastIt() throws Exception {
        // Before login 101 is put in both existing parkings and a third, empty parking with id 3
        // is added, so the test can try taking it while in two, one and no parkings.
        JsonArray parkings = dispatcher.data.getAsJsonArray("parkings");
        parkings.get(0).getAsJsonObject().getAsJsonArray("drivers").add(101);
        parkings.get(1).getAsJsonObject().getAsJsonArray("drivers").add(101);
        parkings.add(JsonParser.parseString("{'parkingId': 3, 'name': 'Port', 'drivers': []}"));
        MainActivity main = logIn("101", "1234");
        shadowOf(main).clickMenuItem(MainActivity.PARKINGS);
        ListView list = main.findViewById(R.id.main_listView);
        waitFor("parkings", () -> list.getCount() == 3);
        AlertDialog pastLimit = parking(main, list, 2);
        // In two parkings the take button is not shown at all.
        assertNotEquals(View.VISIBLE, pastLimit.getButton(BUTTON_POSITIVE).getVisibility());
        pastLimit.dismiss();
        // After leaving parking 1 the driver is in one parking, and taking is refused with a
        // toast.
        leave(main, list, 1);
        parking(main, list, 2).getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.exceeded_max_parking_limit), ShadowToast.getTextOfLatestToast());
        leave(main, list, 2);
        // After leaving parking 2 as well, the take goes through and is logged as [3].
        parking(main, list, 2).getButton(BUTTON_POSITIVE).performClick();
        waitForLog("packet 18 from 101: [3]");
        String log = dispatcher.logLines.toString();
        // The leave's [-2] must come before the take's [3] in the log, which checks the order the
        // packets reached the dispatcher and not just that both arrived.
        assertTrue(log.indexOf("101: [-2]") < log.indexOf("101: [3]"));
    }

    @Test
    public void acceptSendsThePacketOfTheOrderSource() throws Exception {
        MainActivity main = logIn("101", "1234");
        dialog(main, AcceptOrderDialogFragment.class);
        // acceptOrder is called directly on an open offer so each source can be tried without
        // matching offers from the dispatcher.
        AcceptOrderDialogFragment offer = fragment(main, AcceptOrderDialogFragment.class);
        // OWN, UPUP, RBT, MULTI_TAXI, EXCHANGE
        int[] codes = {11, 52, 57, 66, 37};
        // Ids 9000 plus the ordinal tell the log lines apart, and codes is indexed by ordinal, so
        // it must follow the enum's order.
        for (Order.Source source : Order.Source.values()) {
            Order order = new Order();
            order.source = source;
            order.orderId = 9000 + source.ordinal();
            offer.acceptOrder(order);
            waitForLog("packet " + codes[source.ordinal()] + " from 101: [" + order.orderId + "]");
        }
        // An Order built without setting a source sends nothing the test waits for and shows
        // order_not_accepted.
        offer.acceptOrder(new Order());
        assertEquals(app.getString(R.string.order_not_accepted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orderPacketDecodesWithAndWithoutOptionalSlots() throws Exception {
        // Seventeen slots, with slot 8 null; the second packet sets slot 8 to "End" and appends
        // two optional slots, a list of stops and a commission.
        List<Object> slots = new ArrayList<>(Arrays.asList(7001, 1, "Pickup", 55.0, 37.0, "2030-06-01 10:30:00",
                -1, -1, null, -1, 100.0, null, null, "Note", true, "UpUp", 900));
        OrdersHandler<UpUpOrderData> handler = new OrdersHandler<>(app, UpUpOrderData.class);
        handler.process(Packet.MSGPACK.write(slots));
        Order bare = Order.getByOrderId(7001);
        assertNull(bare.destinationAddress);
        assertNull(bare.comission);
        // Without the optional slots no destination or commission is stored and only the pickup
        // address is saved.
        assertEquals(1, Address.getQuery(bare.getId()).execute().size());
        slots.set(0, 7002);
        slots.set(8, "End");
        slots.addAll(Arrays.asList(Arrays.asList("Via"), 12.5));
        handler.process(Packet.MSGPACK.write(slots));
        Order full = Order.getByOrderId(7002);
        assertEquals(Order.Source.UPUP, full.source);
        assertEquals("Via\nEnd", full.destinationAddress);
        assertEquals("12.5", full.comission);
        // With them the stops come between pickup and destination, destinationAddress joins stops
        // and destination with a newline, and the commission 12.5 is kept as the string "12.5".
        assertEquals("[Pickup, Via, End]", Address.getQuery(full.getId()).execute().toString());
        // A five-slot packet does not decode as ReservedOrderData, and process throws.
        assertThrows(Exception.class, () -> new OrdersHandler<>(app, ReservedOrderData.class)
                .process(Packet.MSGPACK.write(Arrays.asList(7003, 1, "Pickup", "2030-06-01 10:30:00", 1))));
    }

    @Test
    public void ratingShowsAndSoundsOnlyWhileEnabled() throws Exception {
        ShadowMediaPlayer[] sound = ShiftTest.listenForSound(app);
        RatingHandler handler = new RatingHandler(app);
        // While enabled the toast is built from the change and the current value, here -3 and 47,
        // and the notification sound starts.
        app.getPreferences().setRatingEnabled(true);
        handler.process(Packet.MSGPACK.write(rating(-3, 47)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Rating -3\nCurrent rating: 47", ShadowToast.getTextOfLatestToast());
        assertEquals(ShadowMediaPlayer.State.STARTED, sound[0].getState());
        // The toast and the captured player are cleared so the disabled run proves that nothing
        // new was shown or created.
        ShadowToast.reset();
        sound[0] = null;
        app.getPreferences().setRatingEnabled(false);
        handler.process(Packet.MSGPACK.write(rating(2, 49)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(sound[0]);
    }

    private static RatingData rating(int change, int value) {
        RatingData data = new RatingData();
        data.rating = change;
        data.value = value;
        return data;
    }

    private void leave(MainActivity main, ListView list, int parkingId) throws Exception {
        // Positions follow parking ids here, so parking id n sits at position n - 1; the wait ends
        // once the local record exists and no longer lists 101.
        parking(main, list, parkingId - 1).getButton(BUTTON_POSITIVE).performClick();
        waitForLog("packet 18 from 101: [-" + parkingId + "]");
        waitFor("queue", () -> Parking.getById(parkingId) != null && Parking.getById(parkingId).getDriver(101) == null);
    }
}
