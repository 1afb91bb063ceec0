/*
 * Drives the main screen's lists after a real login against the test dispatcher: finance, rating,
 * the drivers' rating, photo control and the archive. Each test gets its list from show or
 * openArchivedOrder, which open a menu entry and wait until the adapter reports the expected item
 * count, then reads rows through row and text. row idles the main looper before it looks up a view
 * holder, so bindings posted to the main thread have run. Tests that change dispatcher.data do so
 * before the login, or before posting the event that makes the screen reload.
 */
package com.cynorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cynorio.driver.DriverEvents;
import com.cynorio.ui.activity.MainActivity;
import com.cynorio.ui.adapter.PhotoControlTaskImageAdapter;
import com.cynorio.ui.fragment.dialog.ArchiveOrderDetailsDialogFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import de.greenrobot.event.EventBus;

public class ListsTest extends AppTestCase {

    /**
     * Set by show and openArchivedOrder; the photo tests also use it to catch started intents,
     * read display metrics and deliver the camera result.
     */
    private MainActivity main;

    /**
     * The count includes day headers as well as data rows, and it is the only sign that the data
     * has arrived, so a wrong count fails here in the wait rather than in a later assert.
     */
    private RecyclerView show(String login, String password, int list, int count) throws Exception {
        main = logIn(login, password);
        shadowOf(main).clickMenuItem(list);
        RecyclerView view = main.findViewById(R.id.main_recyclerView);
        waitFor("the list", () -> view.getAdapter().getItemCount() == count);
        return view;
    }

    /**
     * Holders exist only for positions that are laid out; idling first lets pending layout and
     * binding finish, otherwise findViewHolderForAdapterPosition can return null and itemView
     * throws.
     */
    private static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The id must name a TextView in that row's layout, or the cast fails.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void financeHasHeaderPerDayAndReloadsOnBalanceUpdate() throws Exception {
        // Position 0 is the 31.05.2024 day header and position 1 is that day's first operation,
        // shown with its sign and currency.
        RecyclerView list = show("101", "1234", MainActivity.FINANCE, 5);
        assertEquals("31.05.2024", text(list, 0, R.id.header_textView));
        assertEquals("-35 USD", text(list, 1, R.id.fin_operation_textView_sum));
        // a commission booked at the stand-in, then the event its balance packet brings
        dispatcher.data.getAsJsonArray("drivers").get(0).getAsJsonObject().addProperty("balance", 965);
        // The posted update makes the list reload, and the count rising from 5 to 7 shows two more
        // rows came back; the day header is then at position 2 and row 1 shows the new balance of
        // 965.
        EventBus.getDefault().post(new DriverEvents.DriverBalanceUpdate(965));
        waitFor("the reload", () -> list.getAdapter().getItemCount() == 7);
        assertEquals("31.05.2024", text(list, 2, R.id.header_textView));
        assertEquals("Balance: 965", text(list, 1, R.id.fin_operation_textView_balance));
    }

    @Test
    public void ratingEventsHaveHeaderPerDay() throws Exception {
        // Position 0 is the day header, positions 1 and 3 are events; the points text keeps the
        // minus sign.
        RecyclerView list = show("101", "1234", MainActivity.RATING, 4);
        assertEquals("31.05.2024", text(list, 0, R.id.header_textView));
        assertEquals("Order done", text(list, 1, R.id.rating_textView_event));
        assertEquals("-2", text(list, 3, R.id.rating_textView_points));
    }

    @Test
    public void driversRatingHighlightsOwnRow() throws Exception {
        // Logged in as 102, so the row at position 1 (rank 2) is the driver's own and gets the
        // green background, while 101's row stays transparent; both backgrounds are cast to
        // ColorDrawable, so the adapter must set plain colors.
        RecyclerView list = show("102", "5678", MainActivity.DRIVERS_RATING, 2);
        assertEquals("101", text(list, 0, R.id.driver_rating_textView_call_sign));
        assertEquals("2", text(list, 1, R.id.driver_rating_textView_position));
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) row(list, 0).getBackground()).getColor());
        assertEquals(Color.parseColor("#81C784"), ((ColorDrawable) row(list, 1).getBackground()).getColor());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void photoControlTakesAndUploadsPhoto() throws Exception {
        // The xhdpi qualifier fixes the display metrics that the expected bitmap width below is
        // computed from.
        RecyclerView list = show("101", "1234", MainActivity.PHOTO, 4);
        ImageView image = row(list, 0).findViewById(R.id.task_image0);
        // The picture is loaded asynchronously; each poll moves the main looper clock 100 ms
        // forward so delayed work can run.
        waitFor("the picture", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return image.getDrawable() != null;
        });
        // 30% of the screen's width in pixels
        assertEquals(main.getResources().getDisplayMetrics().widthPixels * 3 / 10,
                ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // With a camera app resolvable, the click starts an ACTION_IMAGE_CAPTURE intent, and
        // receiveResult answers it with a 40x30 bitmap in the data extra.
        row(list, 0).findViewById(R.id.image_button_make_photo).performClick();
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The dispatcher logs the upload as photo 1 from driver 101.
        waitForLog("photo 1 from 101");
        PhotoControlTaskImageAdapter tasks = (PhotoControlTaskImageAdapter) list.getAdapter();
        // Only task 0 gets a sent URL; task 1 stays null, and row 0 hides its camera button once
        // its photo is sent.
        waitFor("the sent photo", () -> tasks.photoControlImages[0].sentByDriverImageUrl != null);
        assertNull(tasks.photoControlImages[1].sentByDriverImageUrl);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.image_button_make_photo).getVisibility());
        // the sent photo's holder, bound again to a task without one, offers the camera again
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        tasks.onBindViewHolder((PhotoControlTaskImageAdapter.PhotoControlTaskImageViewHolder) holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.image_button_make_photo).getVisibility());
    }

    @Test
    public void photoWithoutCameraAppSaysSo() throws Exception {
        RecyclerView list = show("101", "1234", MainActivity.PHOTO, 4);
        // checkActivities(true) makes intents resolve only against known activities; nothing
        // handles the capture intent, so the click toasts instead of starting an activity.
        shadowOf(app).checkActivities(true);
        row(list, 0).findViewById(R.id.image_button_make_photo).performClick();
        assertEquals("No camera app", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * The archive is a ListView whose adapter is null until the data arrives, hence the null check
     * before counting. Clicking position 0 opens the first archived order, and the dialog is taken
     * from the details fragment.
     */
    private AlertDialog openArchivedOrder() throws Exception {
        main = logIn("101", "1234");
        shadowOf(main).clickMenuItem(MainActivity.ARCHIVE);
        ListView list = main.findViewById(R.id.main_listView);
        waitFor("the archive", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.performItemClick(null, 0, 0);
        return (AlertDialog) fragment(main, ArchiveOrderDetailsDialogFragment.class).getDialog();
    }

    private static String title(AlertDialog dialog) {
        // The title view id comes from the appcompat alert layout, not from the app's own
        // resources.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void archiveOrderOpensDetails() throws Exception {
        AlertDialog dialog = openArchivedOrder();
        // With the default config the title carries the order id 4990 and the pickup time 17:50 is
        // visible.
        assertEquals("Order 4990", title(dialog));
        TextView time = dialog.findViewById(R.id.order_details_textView_time);
        assertEquals("17:50", time.getText().toString());
        assertEquals(View.VISIBLE, time.getVisibility());
        ViewGroup destinations = dialog.findViewById(R.id.order_details_layout_destinations);
        assertEquals("Airport, terminal A", ((TextView) destinations.getChildAt(0)).getText().toString());
    }

    @Test
    public void archiveHidesIdAndPickupTimeAsConfigSays() throws Exception {
        // The config is changed before openArchivedOrder logs in; with the id hidden the title is
        // just "Order", and both the date and the time views are gone.
        JsonObject config = dispatcher.data.getAsJsonObject("config");
        config.addProperty("showOrderIdInArchive", false);
        config.addProperty("showPickupTime", false);
        AlertDialog dialog = openArchivedOrder();
        assertEquals("Order", title(dialog));
        assertEquals(View.GONE, dialog.findViewById(R.id.order_details_textView_date).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.order_details_textView_time).getVisibility());
    }
}
