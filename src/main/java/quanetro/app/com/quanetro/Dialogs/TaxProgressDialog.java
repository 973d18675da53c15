/*
 * Shows a cancelable dialog with a loading message from the dialog_progress layout, with no
 * buttons and no listener, so it only displays progress and reports nothing back.
 */
package quanetro.app.com.quanetro.Dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import quanetro.app.com.quanetro.R;

/**
 * Dialog displaying when the quanetro is loading.
 */
public class TaxProgressDialog extends DialogFragment {
    /*
    FINAL
     */

    public static final String TAX_PROGRESS_DIALOG_TAG = "TaxProgressDialogTag";

    /*
    PUBLIC METHODS
     */

    public static TaxProgressDialog newInstance(){
        return new TaxProgressDialog();
    }

    /*
    LIFECYCLE METHODS
     */

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unlike the question and password dialogs it is cancelable, so the user can close it with
        // Back.
        setCancelable(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater factory = LayoutInflater.from(getActivity());
        // Only the message text is set here; the rest of the view comes from dialog_progress.
        View rootView = factory.inflate(R.layout.dialog_progress, null);
        ((TextView)rootView.findViewById(R.id.message)).setText(R.string.dialog_loading);
        builder.setView(rootView);

        // With no buttons, the dialog closes only when cancelled or when code dismisses the
        // fragment.
        return builder.create();
    }
}
