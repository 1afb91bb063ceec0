package com.cynorio.ui.fragment.dialog;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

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

    /**
     * The activity this dialog is attached to, or null when detached.
     */
    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }
}
