/*
 * Shows a read-only dialog with the details of one archived order, passed in as a Parcelable
 * argument. onCreate reads the order, and onCreateDialog picks the title based on a preference.
 * getContentView inflates the details layout, binds its views, hides the date and time rows by
 * another preference, and calls initView to fill them. Each destination gets its own inflated row,
 * and a default-address row stands in when the list is empty.
 */
package com.cynorio.ui.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.cynorio.R;
import com.cynorio.json.ArchiveOrder;
import com.cynorio.utils.TimeUtils;
import com.cynorio.utils.Utils;

import java.util.Locale;

/**
 * Archive order view class
 */
public class ArchiveOrderDetailsDialogFragment extends BaseDialogFragment {

    /**
     * Bundle key shared by newInstance and onCreate for the parcelled order.
     */
    private static final String ARG_ORDER = "ARG_ORDER";

    private ArchiveOrder mOrder;

    // views
    private TextView mAddressFromTextView;

    private TextView mOrderDateTextView;

    private TextView mOrderTimeTextView;

    private TextView mPriceTextView;

    private TextView mNoteTextView;

    private LinearLayout mDestinationsLayout;

    public static DialogFragment show(final ArchiveOrder order, FragmentActivity activity) {
        ArchiveOrderDetailsDialogFragment dialog = newInstance(order);
        Utils.showDialog(dialog, activity.getSupportFragmentManager());

        return dialog;
    }

    /**
     * Create instance
     *
     * @param order Server order object
     * @return instance
     */
    public static ArchiveOrderDetailsDialogFragment newInstance(final ArchiveOrder order) {
        ArchiveOrderDetailsDialogFragment dialog = new ArchiveOrderDetailsDialogFragment();

        final Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_ORDER, order);
        dialog.setArguments(arguments);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mOrder = getArguments().getParcelable(ARG_ORDER);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The "%s %d" format gives the order string, a space, then the id; Locale.US keeps the id
        // in ASCII digits on any device.
        if(app.getPreferences().showOrderIdInArchive()) {
            return new AlertDialog.Builder(requireActivity()).setTitle(
                    String.format(Locale.US, "%s %d", getString(R.string.order), mOrder.orderId)).setView(getContentView())
                    .create();
        } else {
            return new AlertDialog.Builder(requireActivity()).setTitle(getString(R.string.order))
                    .setView(getContentView()).create();
        }
    }

    private View getContentView() {
        // Inflated with a null parent because the AlertDialog supplies the container via setView.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_order_details, null);

        mAddressFromTextView = contentView.findViewById(R.id.order_details_textView_addressFrom);
        mOrderDateTextView = contentView.findViewById(R.id.order_details_textView_date);

        // Date and time both follow showPickupTime; hidden views are still filled by initView.
        mOrderDateTextView.setVisibility(app.getPreferences().showPickupTime() ? View.VISIBLE : View.GONE);

        mOrderTimeTextView = contentView.findViewById(R.id.order_details_textView_time);
        mOrderTimeTextView.setVisibility(app.getPreferences().showPickupTime() ? View.VISIBLE : View.GONE);

        mPriceTextView = contentView.findViewById(R.id.order_details_textView_price);
        mNoteTextView = contentView.findViewById(R.id.order_details_textView_note);

        mDestinationsLayout = contentView.findViewById(R.id.order_details_layout_destinations);

        initView();

        return contentView;
    }

    private void initView() {
        mAddressFromTextView.setText(mOrder.address);

        // Date and time come from the same mOrder.date, split by the two TimeUtils formats.
        mOrderDateTextView.setText(TimeUtils.getDateFormat().format(mOrder.date));
        mOrderTimeTextView.setText(TimeUtils.getTimeFormat().format(mOrder.date));

        // Always two decimals with a period, e.g. a price of 12.5 shows as "12.50" regardless of
        // device locale.
        mPriceTextView.setText(String.format(Locale.US, "%1$.2f", mOrder.price));

        mNoteTextView.setText(mOrder.comment);

        // Clears old rows so rebuilding the content does not duplicate destinations.
        mDestinationsLayout.removeAllViews();

        // An empty list gets one placeholder row; the loop below adds nothing in that case.
        if (mOrder.destinations.isEmpty()) {
            createDestinationView(getString(R.string.default_address));
        }

        for (String destination : mOrder.destinations) {
            createDestinationView(destination);
        }
    }

    private void createDestinationView(final String address) {
        // The root of list_item_address must itself be a TextView, since the next line casts it.
        View v = requireActivity().getLayoutInflater().inflate(R.layout.list_item_address, null);

        ((TextView) v).setText(address);

        mDestinationsLayout.addView(v);
    }
}
