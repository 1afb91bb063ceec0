/*
 * Lets the driver choose a reject reason for an order and sends a cancel packet with it. The order
 * id comes from the arguments. onActivityCreated starts a loader that selects every stored
 * RejectReason row and puts them into the adapter behind the dialog list. Tapping a row sends
 * CancelOrderPacket with the order id and that reason's id as a byte, and the list dialog closes
 * on the tap.
 */
package com.cynorio.ui.fragment.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.activeandroid.ModelLoader;
import com.activeandroid.query.Select;
import com.activeandroid.widget.ModelAdapter;
import com.cynorio.R;
import com.cynorio.db.RejectReason;
import com.cynorio.service.MainService;
import com.cynorio.socket.packet.CancelOrderPacket;
import com.cynorio.utils.Utils;

import java.util.List;

public class CancelOrderDialogFragment extends BaseDialogFragment implements LoaderManager.LoaderCallbacks<List<RejectReason>> {

    private static final String ID_ARG = "id_arg";

    private ModelAdapter<RejectReason> mReasonsModelAdapter;

    private MainService mMainService;

    private int mOrderId;

    /**
     * which is the tapped row position; a null item sends nothing.
     */
    private DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(final DialogInterface dialog, int which) {

            final RejectReason reason = mReasonsModelAdapter.getItem(which);

            if (reason != null) {
                // The cast keeps only the low 8 bits, e.g. a reasonId of 300 is sent as 44.
                app.getClient().send(new CancelOrderPacket(mOrderId, (byte) reason.reasonId));
            }
        }
    };

    public static CancelOrderDialogFragment show(final FragmentManager fragmentManager, final int orderId) {
        final CancelOrderDialogFragment dialog = newInstance(orderId);
        // Back press or an outside tap closes the dialog without sending a packet.
        dialog.setCancelable(true);

        Utils.showDialog(dialog, fragmentManager);
        return dialog;
    }

    public static CancelOrderDialogFragment newInstance(final int orderId) {
        final CancelOrderDialogFragment dialog = new CancelOrderDialogFragment();

        final Bundle arguments = new Bundle();
        arguments.putInt(ID_ARG, orderId);
        dialog.setArguments(arguments);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mOrderId = getArguments().getInt(ID_ARG);

        // Starts empty; the dialog lists nothing until onLoadFinished supplies data.
        mReasonsModelAdapter = new ModelAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
    }

    @Override
    public AppCompatDialog onCreateDialog(final Bundle savedInstanceState) {

        return new AlertDialog.Builder(getActivity()).setTitle(
                getResources().getString(R.string.order_canceling)).setAdapter(mReasonsModelAdapter, mOnClickListener).create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<List<RejectReason>> onCreateLoader(int id, Bundle args) {
        // No where clause or ordering, so every stored reason is listed in the order the query
        // returns them.
        return new ModelLoader<>(getActivity(), new Select().from(RejectReason.class));
    }

    @Override
    public void onLoadFinished(Loader<List<RejectReason>> loader, List<RejectReason> data) {

        // Replaces the rows and redraws the list, also when the loader reports again later.
        mReasonsModelAdapter.setData(data);
        mReasonsModelAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<List<RejectReason>> loader) {

    }

}
