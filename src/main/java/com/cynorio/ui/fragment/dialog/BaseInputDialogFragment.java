/*
 * Base for dialogs that take one text input: subclasses supply the title, the initial text and the
 * click listener for the send button. onCreateDialog builds an AlertDialog around an EditText and
 * attaches the subclass listener to the positive button once the dialog is shown. That replaces
 * the builder's default handling, so the dialog stays open unless the listener closes it. A "__"
 * placeholder in the initial text is preselected and the keyboard is requested.
 */
package com.cynorio.ui.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.cynorio.R;

public abstract class BaseInputDialogFragment extends BaseDialogFragment {

    /**
     * Assigned in getContentView during onCreateDialog; null before the dialog is created.
     */
    private EditText mInputEditText;

    public BaseInputDialogFragment() {

    }

    public EditText getInputEditText() {
        return mInputEditText;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(
                getTitle()).setView(getContentView()).setPositiveButton(
                getString(R.string.send), null).setNegativeButton(android.R.string.cancel, null).create();

        // Buttons are reachable only after show, and a View.OnClickListener set here does not
        // auto-dismiss the dialog the way a builder listener does.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(getPositiveButtonClickListener());
            }
        });

        return dialog;
    }

    public abstract View.OnClickListener getPositiveButtonClickListener();

    public abstract String getText();

    public abstract String getTitle();

    private View getContentView() {

        View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_input, null);

        mInputEditText = contentView.findViewById(R.id.dialog_EditText_input);

        setupInputEditText(mInputEditText);

        return contentView;
    }

    private void setupInputEditText(final EditText inputEditText) {
        inputEditText.setText(getText());

        // getText is called twice, so it must return the same string both times. Only the first
        // "__" counts, e.g. "at __ pm" gives index 3 and selects characters 3 to 5.
        final int searchIndex = getText().indexOf("__");

        // Without a placeholder there is no preselection, no focus request and no keyboard
        // request.
        if (searchIndex >= 0) {
            inputEditText.setSelection(searchIndex, searchIndex + 2);

            inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean hasFocus) {

                    // Posting defers the keyboard request until the view has processed the focus
                    // change; it runs on every focus change, gain or loss.
                    inputEditText.post(new Runnable() {

                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                }
            });

            // Requesting focus fires the listener above, which is what brings up the keyboard.
            inputEditText.requestFocus();
        }
    }
}
