/*
 * Exercises a logged-in driver's shift through the UI against the test dispatcher: login, offers,
 * accepting, cancelling, parkings, broadcasts, completion, messages and logout. Checks mostly wait
 * for a log line the dispatcher writes for a received packet, or for local database rows and views
 * to change. dialog waits until a fragment's dialog exists before returning it, and accept finds
 * an offer by its address, taps accept and waits until the current order view shows that address.
 * ShiftRulesTest reuses dialog, parking and listenForSound.
 */
package com.cynorio;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.activeandroid.query.Select;
import com.cynorio.db.Address;
import com.cynorio.db.Order;
import com.cynorio.db.Parking;
import com.cynorio.db.RejectReason;
import com.cynorio.driver.DriverEvents;
import com.cynorio.socket.Client;
import com.cynorio.socket.packet.AcceptOrderPacket;
import com.cynorio.socket.packet.AuthPacket;
import com.cynorio.ui.activity.AuthActivity;
import com.cynorio.ui.activity.MainActivity;
import com.cynorio.ui.fragment.dialog.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import de.greenrobot.event.EventBus;

public class ShiftTest extends AppTestCase {

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        type(auth, R.id.auth_editText_login, "101");
        type(auth, R.id.auth_editText_password, "4321");
        click(auth, R.id.auth_button_login);
        // The login runs through a started service, so runStartedService must run it before the
        // refusal can come back.
        runStartedService();
        waitFor("refusal", () -> "Login refused".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dispatcher.logLines.contains("login refused: 101"));
        assertNull(shadowOf(auth).getNextStartedActivity());
    }

    @Test
    public void loginStoresConfigAndOffersAndAcceptMakesOrderCurrent() throws Exception {
        MainActivity main = logIn();
        // The three offers arrive as three separate offer dialogs; the currency, reject reasons,
        // parkings and order 5002's addresses checked next come with the same login.
        waitFor("three offers", () -> main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AcceptOrderDialogFragment).count() == 3);
        assertEquals("USD", app.getPreferences().getCurrency());
        assertEquals(3, new Select().from(RejectReason.class).execute().size());
        assertEquals(2, new Select().from(Parking.class).execute().size());
        assertEquals("[Mira ave. 25, Tverskaya st. 7, Central station]",
                Address.getQuery(Order.getByOrderId(5002).getId()).execute().toString());
        // Accepting the offer for Lenina st. 10 logs order 5001's packet and marks that order
        // current in the database.
        accept(main, "Lenina st. 10");
        waitForLog("packet 52 from 101: [5001]");
        assertTrue(Order.getByOrderId(5001).current);
    }

    @Test
    public void offerTakenByAnotherDriverCloses() throws Exception {
        MainActivity main = logIn();
        waitFor("the offer", () -> offer(main, "Lenina st. 10") != null);
        // A second client authenticates as 102 and accepts 5001; 101's offer for that order must
        // then close without any action from 101.
        Client other = new Client(app);
        other.connect();
        other.send(new AuthPacket("102", "5678"));
        other.send(new AcceptOrderPacket(5001));
        waitForLog("order 5001 accepted by 102");
        waitFor("the offer closed", () -> offer(main, "Lenina st. 10") == null);
        other.disconnect();
    }

    @Test
    public void addressTapOpensNavigator() throws Exception {
        MainActivity main = logIn();
        accept(main, "Lenina st. 10");
        shadowOf(main).clickMenuItem(MainActivity.ADDRESSES);
        ListView list = dialog(main, AddressesDialogFragment.class).getListView();
        waitFor("addresses", () -> list.getCount() == 2);
        // The first address opens a geo URI with its coordinates to six decimals, given both as
        // the point and as the query.
        list.performItemClick(null, 0, 0);
        assertEquals("geo:55.755800,37.617300?q=55.755800,37.617300",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void cancelSendsReasonAndOrderLeaves() throws Exception {
        MainActivity main = logIn();
        accept(main, "Lenina st. 10");
        shadowOf(main).clickMenuItem(MainActivity.CANCEL);
        ListView reasons = dialog(main, CancelOrderDialogFragment.class).getListView();
        waitFor("reasons", () -> reasons.getCount() == 3);
        assertEquals("Car broke down", reasons.getItemAtPosition(1).toString());
        // The reason at position 1 is sent as 2, so the sent value is not the list position.
        reasons.performItemClick(null, 1, 1);
        waitForLog("packet 17 from 101: [5001,2]");
        // Done only when the order row is deleted and the current order address view is empty.
        waitFor("order gone", () -> Order.getByOrderId(5001) == null && text(main, R.id.order_view_textView_address).isEmpty());
    }

    @Test
    public void parkingIsTakenThenLeft() throws Exception {
        MainActivity main = logIn();
        shadowOf(main).clickMenuItem(MainActivity.PARKINGS);
        ListView list = main.findViewById(R.id.main_listView);
        waitFor("parkings", () -> list.getCount() == 2);
        // Position 1 is parking 2; the same item first asks to take the parking and, once the
        // local record lists 101, asks to leave it.
        AlertDialog take = parking(main, list, 1);
        assertEquals("Take this parking?", text(take, android.R.id.message));
        take.getButton(BUTTON_POSITIVE).performClick();
        waitForLog("packet 18 from 101: [2]");
        waitFor("queue", () -> Parking.getById(2) != null && Parking.getById(2).getDriver(101) != null);
        AlertDialog leave = parking(main, list, 1);
        assertEquals("Leave this parking?", text(leave, android.R.id.message));
        leave.getButton(BUTTON_POSITIVE).performClick();
        waitForLog("packet 18 from 101: [-2]");
    }

    @Test
    public void broadcastsShowQuestionAndMessage() throws Exception {
        MainActivity main = logIn();
        // Both broadcasts are shown after login: a plain message and a question with two answers,
        // and answer position 1 is sent as [1,2].
        assertEquals("The bridge on Main street is closed today.",
                text(dialog(main, AlertDialogFragment.class), android.R.id.message));
        ListView answers = dialog(main, QuestionDialogFragment.class).getListView();
        waitFor("answers", () -> answers.getCount() == 2);
        answers.performItemClick(null, 1, 1);
        waitForLog("packet 21 from 101: [1,2]");
    }

    @Test
    public void orderDoneBringsRatingAndBalance() throws Exception {
        // Sound and the balance listener are set up before login so nothing posted during the
        // shift is missed.
        ShadowMediaPlayer[] sound = listenForSound(app);
        Balance balance = new Balance();
        EventBus.getDefault().register(balance);
        MainActivity main = logIn();
        accept(main, "Lenina st. 10");
        shadowOf(main).clickMenuItem(MainActivity.COMPLETE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog(main, OrderPriceDialogFragment.class).getButton(BUTTON_POSITIVE).performClick();
        // Completing the order brings a +1 rating toast with the new value 51, one balance event
        // and the notification sound.
        waitFor("rating", () -> "Rating +1\nCurrent rating: 51".equals(ShadowToast.getTextOfLatestToast()));
        waitFor("balance event", () -> balance.events == 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, sound[0].getState());
    }

    @Test
    public void messageReachesDispatcher() throws Exception {
        MainActivity main = logIn();
        shadowOf(main).clickMenuItem(MainActivity.MESSAGE);
        AlertDialog dialog = dialog(main, MessageToDispatcherDialogFragment.class);
        ((EditText) dialog.findViewById(R.id.dialog_EditText_input)).setText("Ten minutes late");
        dialog.getButton(BUTTON_POSITIVE).performClick();
        waitForLog("packet 80 from 101: [\"Ten minutes late\"]");
    }

    @Test
    public void closeSessionReturnsToLogin() throws Exception {
        MainActivity main = logIn();
        shadowOf(main).clickMenuItem(MainActivity.CLOSE_SESSION);
        dialog(main, ConfirmCloseSessionDialogFragment.class).getButton(BUTTON_POSITIVE).performClick();
        waitForLog("packet 4 from 101");
        waitFor("login screen", main::isFinishing);
        assertEquals(AuthActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * EventBus delivers to public methods named onEvent; events is volatile because the waiting
     * test thread reads the count while posts may come from another thread.
     */
    public static class Balance {
        volatile int events;

        public void onEvent(DriverEvents.DriverBalanceUpdate e) {
            events++;
        }
    }

    private MainActivity logIn() throws Exception {
        return logIn("101", "1234");
    }

    /** Lets the default notification sound play; the array gets the player made for it. */
    static ShadowMediaPlayer[] listenForSound(App app) {
        // Streams 0 through 10 get volume 5 so the sound is not muted; the default notification
        // URI is registered with a 100 ms duration so the shadow player can load it, and the
        // create listener stores each new player's shadow in slot 0.
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        for (int stream = 0; stream < 11; stream++) {
            audio.setStreamVolume(stream, 5, 0);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(
                RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
        return player;
    }

    static AlertDialog parking(MainActivity main, ListView list, int position) throws Exception {
        // The position is passed as both the position and the row id.
        list.performItemClick(null, position, position);
        return dialog(main, ParkingDialogFragment.class);
    }

    private AlertDialog offer(MainActivity main, String address) {
        // Idles first so newly shown offers are attached; returns null when no offer dialog shows
        // that address, which lets callers poll on it.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            Dialog d = f instanceof AcceptOrderDialogFragment ? ((DialogFragment) f).getDialog() : null;
            if (d != null && address.equals(text(d, R.id.order_view_textView_address))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private void accept(MainActivity main, String address) throws Exception {
        waitFor("offer " + address, () -> offer(main, address) != null);
        // The offer is looked up again after the wait, since the lookup inside the wait's
        // condition is not kept.
        offer(main, address).getButton(BUTTON_POSITIVE).performClick();
        waitFor("current order", () -> address.equals(text(main, R.id.order_view_textView_address)));
    }

    static AlertDialog dialog(MainActivity main, Class<? extends DialogFragment> type) throws Exception {
        // A fragment can exist before its dialog is created, so both must be present before the
        // cast.
        waitFor(type.getSimpleName(), () -> fragment(main, type) != null && fragment(main, type).getDialog() != null);
        return (AlertDialog) fragment(main, type).getDialog();
    }

    static String text(Object owner, int id) {
        // Anything that is not a Dialog is cast to MainActivity; a missing view gives null instead
        // of throwing.
        TextView view = owner instanceof Dialog ? ((Dialog) owner).findViewById(id) : ((MainActivity) owner).findViewById(id);
        return view == null ? null : view.getText().toString();
    }
}
