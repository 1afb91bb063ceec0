package com.cynorio.ui.fragment.dialog;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.cynorio.App;

/**
 * Base of the app's dialogs: holds the application object, set before a subclass's onCreate body
 * runs.
 */
public class BaseDialogFragment extends DialogFragment {

    protected App app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        app = (App) requireActivity().getApplication();
        super.onCreate(savedInstanceState);
    }
}
