/*
 * Asks the user to confirm deleting one statistics item and names its trip in the message.
 * newInstance packs the id, type, trip name and list position into the arguments, and the private
 * getters read them back. Only the "yes" button reports anything: it calls onDelPositiveClick on
 * the host activity that onAttach bound as the listener. "No" just closes the dialog.
 */
package quanetro.app.com.quanetro.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import quanetro.app.com.quanetro.Dialogs.Interface.IOnDeleteItemDialogListener;
import quanetro.app.com.quanetro.R;

public class DeleteStatisticItemQuestionDialog extends DialogFragment {

    public static final String DIALOG_TAG = "DeleteStatisticItemQuestionDialogTag";

    private static final String ID = "id";
    private static final String TYPE = "type";
    private static final String TRIP = "trip";
    private static final String POSITION = "position";

    private IOnDeleteItemDialogListener listener;

    /**
     * The position is stored as an int; if the bundle lacked it, getInt would yield 0.
     */
    public static DeleteStatisticItemQuestionDialog newInstance(String id, String type, String trip, int position) {
        DeleteStatisticItemQuestionDialog fragment = new DeleteStatisticItemQuestionDialog();
        // The arguments bundle is the only storage for these values, so they outlast recreation of
        // the fragment.
        Bundle args = new Bundle();
        args.putString(ID, id);
        args.putString(TYPE, type);
        args.putString(TRIP, trip);
        args.putInt(POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    public DeleteStatisticItemQuestionDialog() {
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_attention);
        // The trip name follows the prompt after a single space; a null trip would print as the
        // text "null".
        String msg = getString(R.string.dialog_delete_item) + " " + getTripName();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.dialog_message, null);
        TextView m = (TextView) v.findViewById(R.id.message);
        m.setText(msg);
        builder.setView(v);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Only the id, type and position go to the listener; the trip name is used for
                // display alone.
                listener.onDelPositiveClick(getID(), getType(), getPosition());
                DeleteStatisticItemQuestionDialog.this.dismiss();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                DeleteStatisticItemQuestionDialog.this.dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement IOnDeleteItemDialogListener; otherwise attaching
            // fails with a ClassCastException that names the activity.
            listener = (IOnDeleteItemDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IOnDeleteItemDialogListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so a button press can never reach an activity the fragment has left.
        listener = null;
    }

    private String getID() {
        return getArguments().getString(ID);
    }


    private String getType() {
        return getArguments().getString(TYPE);
    }
    private String getTripName() {
        return getArguments().getString(TRIP);
    }

    private int getPosition() {
        return getArguments().getInt(POSITION);
    }
}
