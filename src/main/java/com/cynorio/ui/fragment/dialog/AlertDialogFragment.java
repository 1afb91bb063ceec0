/*
 * Simple message dialog whose title, message and button listeners are set on the instance before
 * show is called. onCreateDialog always adds an OK button and adds a cancel button only when a
 * negative listener was supplied. The values live in plain fields, not arguments, so a fragment
 * recreated by the system starts again with an empty title and message and no listeners.
 */
package com.cynorio.ui.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.cynorio.ui.activity.BaseActivity;
import com.cynorio.utils.Utils;

public class AlertDialogFragment extends BaseDialogFragment {

    /**
     * Defaults to an empty string so setMessage is optional.
     */
    private String mMessage = "";

    private String mTitle = "";

    /**
     * May stay null; the OK button then only closes the dialog.
     */
    private DialogInterface.OnClickListener mPositiveButtonClickListener;

    private DialogInterface.OnClickListener mNegativeButtonClickListener;

    public static AlertDialogFragment newInstance() {
        return new AlertDialogFragment();
    }

    public AlertDialogFragment() {

    }

    public void setMessage(final String message) {
        mMessage = message;
    }

    public void setTitle(final String title) {
        mTitle = title;
    }

    public void show(final BaseActivity activity) {
        Utils.showDialog(this, activity.getSupportFragmentManager());
    }

    public void setPositiveButtonClickListener(final DialogInterface.OnClickListener listener) {
        mPositiveButtonClickListener = listener;
    }

    public void setNegativeButtonClickListener(final DialogInterface.OnClickListener listener) {
        mNegativeButtonClickListener = listener;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(mTitle).setMessage(mMessage).setPositiveButton(
                android.R.string.ok, mPositiveButtonClickListener);

        // A null negative listener means no cancel button at all, not a cancel button that does
        // nothing.
        if (mNegativeButtonClickListener != null) {
            builder.setNegativeButton(android.R.string.cancel, mNegativeButtonClickListener);
        }

        return builder.create();
    }
}
