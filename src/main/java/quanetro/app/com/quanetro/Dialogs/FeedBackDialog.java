/*
 * Collects free-text feedback in a large edit field and hands the text to
 * MyIntentService.startFeedbackServiceRequest on send; cancel only closes the dialog.
 */
package quanetro.app.com.quanetro.Dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import quanetro.app.com.quanetro.R;
import quanetro.app.com.quanetro.Service.MyIntentService;

public class FeedBackDialog extends DialogFragment {

    public static final String FEEDBACK_DIALOG_TAG = "AddingServicesDialog";

    public static FeedBackDialog newInstance() {
        return new FeedBackDialog();
    }

    public FeedBackDialog() {}

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_feed_back_title);
        final Rect r = new Rect();
        // Measures the currently visible part of the activity's window, which serves as the basis
        // for the dialog's size.
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.dialog_edittext, null);
        // The minimum size is 80% of the visible width and 60% of its height; a 1080x1920 frame
        // gives at least 864x1152 pixels.
        v.setMinimumWidth((int)(r.width() * 0.8f));
        v.setMinimumHeight((int)(r.height() * 0.6f));
        final EditText message = (EditText) v.findViewById(R.id.edit_text);
        message.setHint(R.string.dialog_feed_back_message_hint);
        builder.setPositiveButton(R.string.dialog_feed_back_message_send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The text is sent as typed, even when it is empty.
                MyIntentService.startFeedbackServiceRequest(message.getText().toString());
                FeedBackDialog.this.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                FeedBackDialog.this.dismiss();
            }
        });
        builder.setView(v);
        return builder.create();
    }

}
