/*
 * An input dialog whose positive button sends the trimmed text as a MessageToDispatcherPacket over
 * the app's client, shows a sent toast and closes. The title comes from a string resource.
 */
package com.cynorio.ui.fragment.dialog;

import android.view.View;

import com.cynorio.R;
import com.cynorio.socket.packet.MessageToDispatcherPacket;
import com.cynorio.ui.activity.BaseActivity;
import com.cynorio.ui.view.ViewOnClickListener;
import com.cynorio.utils.Utils;

/**
 * Sends the typed text to the dispatcher; an empty text is refused and the dialog stays open.
 */
public class MessageToDispatcherDialogFragment extends BaseInputDialogFragment {

    public static void show(BaseActivity activity) {
        // Utils.showDialog tags the dialog with its class's simple name, which is the tag
        // AppTestCase.fragment uses to find it.
        Utils.showDialog(new MessageToDispatcherDialogFragment(), activity.getSupportFragmentManager());
    }

    @Override
    public View.OnClickListener getPositiveButtonClickListener() {
        return new ViewOnClickListener() {
            @Override
            public void onViewClick(View view) {
                String text = getInputEditText().getText().toString().trim();
                // Returning before dismiss leaves the dialog open with the error shown on the
                // field.
                if (text.isEmpty()) {
                    getInputEditText().setError(getString(R.string.message_empty));
                    return;
                }
                app.getClient().send(new MessageToDispatcherPacket(text));
                Utils.makeToast(app, getString(R.string.message_sent));
                dismiss();
            }
        };
    }

    @Override
    public String getText() {
        return "";
    }

    @Override
    public String getTitle() {
        return getString(R.string.message_to_dispatcher);
    }
}
