/*
 * Lists the addresses stored for one order and opens navigation to the coordinates of the tapped
 * address. show removes any earlier instance with the same tag and adds the transaction to the
 * back stack. onCreate reads the order id and creates an empty adapter. onActivityCreated starts a
 * loader whose callbacks fill that adapter from Address.getQuery for the order.
 */
package com.cynorio.ui.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.activeandroid.widget.ModelAdapter;
import com.cynorio.R;
import com.cynorio.db.Address;
import com.cynorio.ui.activity.BaseActivity;
import com.cynorio.ui.loader.AddressesLoaderCallbacks;
import com.cynorio.utils.Utils;

public class AddressesDialogFragment extends BaseDialogFragment {

    private static final String ID_ARG = "id_arg";

    private long mOrderId;

    private ModelAdapter<Address> mAddressesAdapter;

    /**
     * The old fragment is removed and the new one added in one transaction, so at most one copy
     * carries the tag; addToBackStack lets back reverse the transaction.
     */
    public static void show(final BaseActivity activity, final long orderId) {

        final AddressesDialogFragment dialog = newInstance(orderId);

        final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

        final Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("AddressesDialogFragment");

        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);

        dialog.show(ft, "AddressesDialogFragment");
    }

    public static AddressesDialogFragment newInstance(final long orderId) {

        final AddressesDialogFragment dialog = new AddressesDialogFragment();

        final Bundle arguments = new Bundle();
        arguments.putLong(ID_ARG, orderId);
        dialog.setArguments(arguments);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mOrderId = getArguments().getLong(ID_ARG);

        // Created before onCreateDialog binds it, so the dialog list starts empty until the loader
        // fills it.
        mAddressesAdapter = new ModelAdapter<Address>(getActivity(), android.R.layout.simple_list_item_1);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.address)).setAdapter(
                mAddressesAdapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the position of the tapped row in the adapter.
                        final Address address = mAddressesAdapter.getItem(which);
                        Utils.openNavigator(getActivity(), address.lat, address.lng);
                    }
                }).create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Hands the same adapter instance to the callbacks, which is how loaded rows reach the
        // list shown by the dialog.
        getLoaderManager().initLoader(0, null,
                new AddressesLoaderCallbacks(getActivity(), mAddressesAdapter, Address.getQuery(mOrderId)));
    }
}
