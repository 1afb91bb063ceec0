/*
 * Asks the driver to confirm closing the session and sends CloseSessionPacket when OK is pressed.
 * show parses the stored login as an int and passes it through the arguments, and onCreate reads
 * it into mDriverId. The packet itself is built with no arguments.
 */
package com.cynorio.ui.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.socket.packet.CloseSessionPacket;
import com.cynorio.ui.activity.BaseActivity;
import com.cynorio.utils.Utils;

public class ConfirmCloseSessionDialogFragment extends BaseDialogFragment {

    private static final String ID_ARG = "id_arg";

    private int mDriverId;

    public static void show(final BaseActivity activity) {

        // Integer.parseInt throws NumberFormatException if the login is not a decimal int, e.g.
        // "12a", before any dialog is shown.
        final DialogFragment dialog = newInstance(Integer.parseInt(((App) activity.getApplication()).getPreferences()
                .getLogin()));

        Utils.showDialog(dialog, activity.getSupportFragmentManager());
    }

    public static ConfirmCloseSessionDialogFragment newInstance(final int driverId) {

        final ConfirmCloseSessionDialogFragment dialog = new ConfirmCloseSessionDialogFragment();

        final Bundle arguments = new Bundle();
        arguments.putInt(ID_ARG, driverId);
        dialog.setArguments(arguments);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDriverId = getArguments().getInt(ID_ARG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends the packet and returns; the dialog closes through the button's default
                // handling.
                app.getClient().send(new CloseSessionPacket());
            }
        };

        // The title is the close-session string with a question mark appended.
        final String title = getString(R.string.close_session) + "?";

        // Cancel has a null listener, so it only closes the dialog.
        return new AlertDialog.Builder(getActivity()).setTitle(title).setPositiveButton(android.R.string.ok,
                listener).setNegativeButton(android.R.string.cancel, null).create();
    }

}
