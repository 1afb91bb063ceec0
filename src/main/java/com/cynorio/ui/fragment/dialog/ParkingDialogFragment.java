/*
 * Asks the driver to take or leave one parking. onCreate loads the parking, the driver id parsed
 * from the login, the allowed number of parkings and the driver's current parkings. If the driver
 * is already on this parking, the positive button leaves it. Otherwise, when the count is within
 * the limit, it takes it, and at the limit a toast replaces the request. Both actions send a
 * TakeParkingPacket.
 */
package com.cynorio.ui.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.cynorio.R;
import com.cynorio.db.Parking;
import com.cynorio.socket.packet.TakeParkingPacket;
import com.cynorio.ui.view.DialogOnClickListener;
import com.cynorio.utils.Utils;

import java.util.List;

public class ParkingDialogFragment extends BaseDialogFragment {

	/**
	 * Arguments key holding the parking id.
	 */
	private static final String ID_ARG = "id_arg";
	private Parking mParking;
    private int mDriverId;
    private int mMaxParks;
    private int mNumParked;
	private List<Parking> mParkings;

	public static void show(FragmentActivity context, long parkingId) {
        DialogFragment fragment = ParkingDialogFragment.newInstance(parkingId);
        Utils.showDialog(fragment, context.getSupportFragmentManager());
    }

	public static ParkingDialogFragment newInstance(long parkingId) {

		ParkingDialogFragment fragment = new ParkingDialogFragment();

		Bundle args = new Bundle();
		args.putLong(ParkingDialogFragment.ID_ARG, parkingId);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		long parkingId = getArguments().getLong(ID_ARG);

		this.mParking = Parking.getById(parkingId);

        // The driver fields are filled only when the parking exists; otherwise the dialog shows
        // just a cancel button.
        if(this.mParking != null) {
            this.mDriverId = Integer.parseInt(app.getPreferences().getLogin());
            this.mMaxParks = app.getPreferences().getMaxAllowedParks();
			this.mParkings = Parking.getParkings(mDriverId);
			this.mNumParked = this.mParkings.size();
		}

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		if (mParking != null) {
			builder.setTitle(mParking.name);
		}

		builder.setNegativeButton(android.R.string.cancel, null);

        if(mParking != null) {
            // A non-null driver entry means this driver already holds the parking, so the dialog
            // offers to leave.
            if (mParking.getDriver(mDriverId) != null) {
                builder.setMessage(R.string.leave_parking);
                builder.setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Leaving is sent as the negated parking id in the same packet
                                // type, so parking 12 is sent as -12.
                                updateDriverParks(-1 * mParking.parkingId);
                            }
                        });
            } else if(mNumParked <= mMaxParks) {
                builder.setMessage(R.string.take_parking);
                builder.setPositiveButton(android.R.string.yes, new DialogOnClickListener() {
                    @Override
                    public void onDebouncedClick(DialogInterface dialog, int which) {
                    	if (mNumParked == mMaxParks) {
                    	    Utils.makeToast(getContext(), getString(R.string.exceeded_max_parking_limit));
						} else {
                    		updateDriverParks(mParking.parkingId);
						}
                    }
                });
            }

        }

		return builder.create();
	}

	private void updateDriverParks(int parkingId) {
        app.getClient().send(new TakeParkingPacket(parkingId));
	}
}
