/*
 * Drives the driver app end to end under Robolectric and checks the order price dialog. The first
 * test logs driver 101 in, accepts an offered order and feeds 151 GPS fixes one second apart. It
 * then opens the dialog from the completion menu item, cancels once, splits the price over two
 * payments and waits for the logged request, balance and rating toast. The second test opens the
 * dialog straight on saved orders and checks each field error, the sum check and the rows the
 * neutral button adds. grab refreshes the dialog and rows fields after every show.
 */
package com.cynorio.ui.activity;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.cynorio.AppTestCase;
import com.cynorio.R;
import com.cynorio.db.*;
import com.cynorio.ui.fragment.dialog.AcceptOrderDialogFragment;
import com.cynorio.ui.fragment.dialog.OrderPriceDialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class OrderCompletionTest extends AppTestCase {

    private MainActivity main;
    private AlertDialog dialog;
    private ViewGroup rows;

    /**
     * Advances the main looper's clock by ms and runs the tasks that fall due in that time.
     */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static final int PRICE = R.id.order_price_EditText_price, CHECK = R.id.order_price_EditText_check_number;

    /**
     * Picks the completion item from the options menu, lets a second pass for the dialog to
     * appear, and then grabs it.
     */
    private void complete() {
        shadowOf(main).clickMenuItem(MainActivity.COMPLETE);
        idle(1000);
        grab();
    }

    private void open(Order order) {
        OrderPriceDialogFragment.show(order.getId(), main);
        grab();
    }

    /**
     * Takes the dialog of the price fragment now shown in main and the container of its payment
     * rows; row n is child n of that container.
     */
    private void grab() {
        dialog = (AlertDialog) fragment(main, OrderPriceDialogFragment.class).getDialog();
        rows = dialog.findViewById(R.id.order_price_layout_payments);
    }

    /**
     * Lets 600 ms pass before the click and 10 ms after it, so work posted by the click runs
     * before the caller looks at the result.
     */
    private void press(int button) {
        idle(600);
        dialog.getButton(button).performClick();
        idle(10);
    }

    private String text(int row) {
        return field(row, PRICE).getText().toString();
    }

    private String s(int id, Object... args) {
        return app.getString(id, args);
    }

    private EditText field(int row, int id) {
        return rows.getChildAt(row).findViewById(id);
    }

    /**
     * Sets a field, submits with the positive button and returns that field's error, or null when
     * it has none. A null can also mean the dialog closed, which callers check separately.
     */
    private String type(int row, int id, String text) {
        field(row, id).setText(text);
        press(BUTTON_POSITIVE);
        CharSequence error = field(row, id).getError();
        return error == null ? null : error.toString();
    }

    /**
     * The type id of the payment type chosen in the row's spinner.
     */
    private int rowType(int row) {
        return ((PaymentType) ((Spinner) rows.getChildAt(row).findViewById(R.id.order_price_Spinner_payment_type))
                .getSelectedItem()).typeId;
    }

    @Test
    public void driverCompletesAnOrderAfterATrip() throws Exception {
        main = logIn("101", "1234");
        // Waits until an offer dialog appears, then until its negative button shows the cancel
        // text, which the label treats as the offer having loaded.
        waitFor("an offer", () -> fragment(main, AcceptOrderDialogFragment.class) != null);
        AlertDialog offer = (AlertDialog) fragment(main, AcceptOrderDialogFragment.class).getDialog();
        waitFor("the offer loaded", () -> s(android.R.string.cancel).equals(offer.getButton(BUTTON_NEGATIVE).getText().toString()));
        offer.getButton(BUTTON_POSITIVE).performClick();
        // Accepting starts the taximeter; the test then waits until its statement is in a tariff
        // zone, whose charge of 30 is part of the price below.
        waitFor("the taximeter in the zone", () -> app.getTaximeter().getStatement().isTariffZone());
        LocationManager gps = main.getSystemService(LocationManager.class);
        for (int i = 0; i <= 150; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // Each fix moves 0.0002 degrees north, about 22.2 m, which matches 22 m/s over the one
            // second idled per fix. 150 steps give about 3.34 km, the 3340 metres in the log
            // below.
            fix.setLatitude(55.75 + i * 0.0002);
            fix.setSpeed(22);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(gps).simulateLocation(fix);
            idle(1000);
        }
        // 151 fixes one second apart give 151 seconds.
        assertEquals(151, app.getTaximeter().getStatement().getTime());
        complete();
        // Opening the dialog moves the taximeter to status 3, and cancelling it returns the
        // taximeter to 2.
        assertEquals(3, app.getTaximeter().getStatus());
        // min price 50, 1.34 paid km at 1.5, zone charge 30
        assertEquals("Trip price\n82.1 USD", ((TextView) dialog.findViewById(R.id.order_price_TextView_title)).getText().toString());
        press(BUTTON_NEGATIVE);
        idle(3000);
        assertEquals(2, app.getTaximeter().getStatus());
        assertNull(fragment(main, OrderPriceDialogFragment.class));
        complete();
        // The first row starts with the whole price.
        assertEquals("82.1", text(0));
        field(0, PRICE).setText("50");
        // The neutral button adds a row of type 2 holding the rest: 82.1 − 50 = 32.1.
        press(BUTTON_NEUTRAL);
        assertEquals(2, rowType(1));
        assertEquals("32.1", text(1));
        field(1, CHECK).setText("777");
        press(BUTTON_POSITIVE);
        // payments, price, metres, seconds (151 driving, 5 more until the dialog paused it)
        waitForLog("[5003,[[50.0,1,null],[32.1,2,\"777\"]],82.1,3340.");
        waitForLog(",156]");
        waitForLog("order 5003 done by 101: price 82.1, balance 991.79, rating 51");
        // Closing the order leaves status 1 and no current order.
        waitFor("the order closed", () -> app.getTaximeter().getStatus() == 1 && Order.getCurrent() == null);
        waitFor("the rating", () -> "Rating +1\nCurrent rating: 51".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void priceDialogValidation() {
        // The activity is built directly, with no login, and the dialog is shown by order id.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        OrderType orderType = new OrderType();
        orderType.save();
        // Card payments of type 2 allow 10 to 80 and need a check number, and type 3 is a bonus
        // type; both are tied to the order type.
        PaymentType card = payment(2, false, null, orderType);
        card.minPayment = 10;
        card.maxPayment = 80;
        card.inputCheckNumber = true;
        card.save();
        payment(3, true, null, orderType);
        open(order(orderType, 0, 40));
        assertEquals(2, rowType(0));
        // The order costs 100, but the card row starts at its maximum of 80.
        assertEquals("80", text(0));
        assertEquals(s(R.string.error_empty_field), type(0, PRICE, ""));
        assertEquals(s(R.string.price_should_not_equals_zero), type(0, PRICE, "0"));
        assertEquals(s(R.string.price_should_not_be_more, 80d), type(0, PRICE, "90"));
        assertEquals(s(R.string.price_should_not_be_less, 10d), type(0, PRICE, "5"));
        assertNull(type(0, PRICE, "50"));
        // The same submit that accepted 50 flagged the empty check number.
        assertEquals(s(R.string.error_empty_field), field(0, CHECK).getError().toString());
        assertNull(type(0, CHECK, "1"));
        // Both fields now pass, but 50 is below the order's 100, so a toast is shown and the
        // dialog stays open.
        assertEquals(s(R.string.payments_sum_less_order_price), ShadowToast.getTextOfLatestToast());
        press(BUTTON_NEUTRAL);
        assertEquals(3, rowType(1));
        // The added bonus row gets the rest, 100 − 50 = 50, which is more than the client's bonus
        // balance of 40.
        assertEquals("50", text(1));
        assertEquals(s(R.string.error_low_client_balance, 40d), type(1, PRICE, "50"));
        field(0, PRICE).setText("60");
        // 60 on the card plus 40 in bonuses make up the 100, so the dialog closes.
        assertNull(type(1, PRICE, "40"));
        assertNull(fragment(main, OrderPriceDialogFragment.class));

        // Payment types tied to this order set the rows here: the bonus row of type 3 comes first,
        // and type 1 gets 100 − 30 = 70. The bonus row may not differ from the order's bonus
        // amount of 30.
        Order bonusOrder = order(orderType, 30, 100);
        payment(1, false, bonusOrder, null);
        payment(3, true, bonusOrder, null);
        open(bonusOrder);
        assertEquals(3, rowType(0));
        assertEquals(1, rowType(1));
        assertEquals("70", text(1));
        assertEquals(s(R.string.error_change_order_bonus_amount, 30d), type(0, PRICE, "40"));
        press(BUTTON_NEGATIVE);

        // bonuses alone pay a price with cents, so the card row may stay empty
        Order fullBonus = order(orderType, 0, 200);
        fullBonus.price = 100.1;
        fullBonus.save();
        payment(3, true, fullBonus, null);
        card = payment(2, false, fullBonus, null);
        card.minPayment = 10;
        card.save();
        // Unlike row 0 of the first order, where an empty price was an error, the added card row
        // may be left empty here.
        open(fullBonus);
        press(BUTTON_NEUTRAL);
        assertNull(type(1, PRICE, ""));
        assertNull(fragment(main, OrderPriceDialogFragment.class));
    }

    /**
     * Saves an enabled payment type tied either to one order or to an order type.
     */
    private static PaymentType payment(int typeId, boolean bonus, Order order, OrderType orderType) {
        PaymentType p = new PaymentType();
        p.typeId = typeId;
        p.bonus = bonus;
        p.enabled = true;
        p.order = order;
        p.orderType = orderType;
        p.save();
        return p;
    }

    /**
     * Saves an order priced 100 with the given bonus payment amount and client bonus balance.
     */
    private static Order order(OrderType orderType, double bonusAmount, double bonusBalance) {
        Order o = new Order();
        o.type = orderType;
        o.price = 100;
        o.bonusesPaymentAmount = bonusAmount;
        o.clientBonusBalance = bonusBalance;
        o.save();
        return o;
    }
}
