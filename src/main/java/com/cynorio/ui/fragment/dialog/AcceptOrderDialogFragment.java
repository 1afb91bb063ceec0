/*
 * Shows a non-cancelable dialog for one stored order with accept and reject buttons, and sends the
 * packet that fits the order's source when the driver accepts. The order id goes from the fragment
 * arguments into onCreate. onActivityCreated then starts a loader that queries that id. The first
 * non-empty result is cached in mOrder, drawn through showOrder, used to start a route request,
 * and used to relabel the negative button, while an empty result dismisses the dialog. The route
 * request reports back through onResponse and onException, and its listener is detached in onStop
 * and before each new request.
 */
package com.cynorio.ui.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.activeandroid.query.Select;
import com.cynorio.R;
import com.cynorio.db.Order;
import com.cynorio.http.request.HttpRequest;
import com.cynorio.http.request.RoadToClientRequest;
import com.cynorio.socket.packet.AbstractAcceptOrderPacket;
import com.cynorio.socket.packet.AcceptExchangeOrderPacket;
import com.cynorio.socket.packet.AcceptMultiTaxiOrderPacket;
import com.cynorio.socket.packet.AcceptOrderPacket;
import com.cynorio.socket.packet.AcceptRbtOrderPacket;
import com.cynorio.socket.packet.AcceptUpUpOrderPacket;
import com.cynorio.ui.loader.OrdersLoader;
import com.cynorio.utils.Utils;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osmdroid.bonuspack.routing.Road;

/**
 * AcceptOrderDialogFragment class represents order info with two options: accept and discard
 */
public class AcceptOrderDialogFragment extends BaseOrderDialogFragment implements LoaderManager.LoaderCallbacks<List<Order>>, HttpRequest.OnResponseListener<Road> {

    /**
     * Bundle key under which newInstance stores the order id and onCreate reads it back.
     */
    private static final String ID_ARG = "id_arg";

    /**
     * Loader id for the order query, the only loader this fragment starts.
     */
    private static final int LOADER_ORDER = 0xCA;

    /**
     * Latest route request, kept so its listener can be detached on stop and before it is replaced
     * by a newer request.
     */
    private RoadToClientRequest roadToClientRequest;

    /**
     * Index handed to each RoadToClientRequest; onException replaces it with the value
     * endlessUpdateServerIndex returns before requesting again.
     */
    private int index = 0;

    /**
     * First order delivered by the loader; while it is still null, the accept button shows the
     * not-found toast instead of sending anything.
     */
    private Order mOrder;

    private long mOrderId;

    private AlertDialog mDialog;

    /**
     * Maps each order source to the packet class acceptOrder builds by reflection; each class must
     * have a public constructor taking one Integer.
     */
    private final Map<Order.Source, Class<? extends AbstractAcceptOrderPacket>> acceptPackets = new HashMap<>();

    /**
     * Registers five sources; an order whose source is not put here makes acceptOrder end in its
     * catch with the not-accepted toast.
     */
    public AcceptOrderDialogFragment() {
        acceptPackets.put(Order.Source.OWN, AcceptOrderPacket.class);
        acceptPackets.put(Order.Source.UPUP, AcceptUpUpOrderPacket.class);
        acceptPackets.put(Order.Source.MULTI_TAXI, AcceptMultiTaxiOrderPacket.class);
        acceptPackets.put(Order.Source.RBT, AcceptRbtOrderPacket.class);
        acceptPackets.put(Order.Source.EXCHANGE, AcceptExchangeOrderPacket.class);
    }

    /**
     * Static method to create dialog with existing order
     *
     * @param orderId order id
     * @param activity activity
     * @return dialog
     */
    public static DialogFragment show(final long orderId, final FragmentActivity activity) {

        final DialogFragment dialog = newInstance(orderId);
        // Back press and outside taps no longer close the dialog, so it closes only through its
        // buttons or dismissDialog.
        dialog.setCancelable(false);

        Utils.showDialog(dialog, activity.getSupportFragmentManager());

        return dialog;
    }

    /**
     * Create order dialog
     *
     * @param orderId id
     * @return dialog
     */
    public static AcceptOrderDialogFragment newInstance(final long orderId) {

        final AcceptOrderDialogFragment dialog = new AcceptOrderDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putLong(ID_ARG, orderId);
        dialog.setArguments(arguments);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on the arguments set by newInstance; an instance made with the bare constructor
        // has none to read.
        mOrderId = getArguments().getLong(ID_ARG);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        // Reads mOrder when clicked rather than when built, so the result depends on whether the
        // loader has delivered yet.
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mOrder != null) {
                    acceptOrder(mOrder);
                } else {
                    Utils.makeToast(getActivity(), getString(R.string.order_not_found));
                }
            }
        };

        // contentView was inflated by BaseOrderDialogFragment.onCreate, which runs before this.
        // The reject button has a null listener, so it only closes the dialog. mDialog is kept so
        // setupDialog and dismissDialog can reach it.
        mDialog = new AlertDialog.Builder(getActivity()).setCancelable(false).setView(contentView).setPositiveButton(
                R.string.accept, listener).setNegativeButton(R.string.reject, null).create();

        return mDialog;
    }

    /**
     * Sends the accept packet that matches the order source. Any exception is caught, printed and
     * shown to the user as not accepted. That covers a source with no map entry, a missing
     * constructor or a failed send.
     */
    public void acceptOrder(final Order order) {

        try {
            // getConstructor(Integer.class) matches only a constructor declared with an Integer
            // parameter, not one declared with int.
            final Constructor<? extends AbstractAcceptOrderPacket> constructor = acceptPackets.get(order.source)
                    .getConstructor(Integer.class);

            final AbstractAcceptOrderPacket packet = constructor.newInstance(order.orderId);
            app.getClient().send(packet);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.makeToast(getActivity(), getString(R.string.order_not_accepted));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Results arrive in onLoadFinished, possibly more than once if the loader reports again.
        getLoaderManager().initLoader(LOADER_ORDER, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Detaching the listener keeps a response that arrives after stop from calling back into
        // this fragment.
        if (roadToClientRequest != null) {
            roadToClientRequest.setOnResponseListener(null);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }


    @Override
    public void onResponse(Road road) {
        // isAdded guards against a response that arrives after the fragment has left its activity.
        if (mOrder != null && road != null && isAdded()) {
            double distanceToClient = road.mLength;
        }

    }

    @Override
    public void onException(Exception exception) {
        // Each failure swaps in the next index and immediately issues a new request, so failures
        // keep triggering requests while this fragment is the listener.
        index = roadToClientRequest.endlessUpdateServerIndex(index);
        requestDriverOrderDistance();
    }

    @Override
    public Loader<List<Order>> onCreateLoader(int id, Bundle args) {
        // Selects rows whose id column equals mOrderId; onLoadFinished uses only the first row.
        return new OrdersLoader(getActivity(), new Select().from(Order.class)
                .where("id = ?", mOrderId));
    }

    @Override
    public void onLoadFinished(Loader<List<Order>> loader, List<Order> data) {

        // This check runs before the mOrder guard, so an order that disappears from the database
        // closes the dialog even after it has been shown.
        if (data == null || data.isEmpty()) {
            dismissDialog();
            return;
        }

        // Later deliveries are ignored, so the displayed order and the route request stay as first
        // set.
        if (mOrder != null) {
            return;
        }

        mOrder = data.get(0);

        showOrder(mOrder);

        // Comes after mOrder is assigned because the route request is built from it.
        requestDriverOrderDistance();

        setupDialog();
    }

    @Override
    public void onLoaderReset(Loader<List<Order>> loader) {

    }

    private void requestDriverOrderDistance() {

        final Location lastLocation = app.getLocationManager().getLastLocation();

        // Only the newest request may call back; the previous one is unhooked before it is
        // replaced.
        if (roadToClientRequest != null) {
            roadToClientRequest.setOnResponseListener(null);
        }

        roadToClientRequest = new RoadToClientRequest(app, index, lastLocation, mOrder);
        roadToClientRequest.setOnResponseListener(this);
        app.getRequestManager().execute(roadToClientRequest);

    }

    private void setupDialog() {
        String cancelText = getString(android.R.string.cancel);

        // Relabels the negative button to the platform cancel text; its null listener still just
        // closes the dialog.
        final Button button = mDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        button.setText(cancelText);
    }

    private void dismissDialog() {
        // Does nothing when the dialog was never created or the fragment is no longer added, for
        // example when an empty result arrives late.
        if (isAdded() && mDialog != null) {
            mDialog.dismiss();
        }
    }

}
