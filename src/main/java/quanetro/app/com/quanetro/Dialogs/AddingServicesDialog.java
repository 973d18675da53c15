/*
 * Shows a dialog for one service entry that lets the host add another, remove one or, when more
 * than one is present, clear them all. newInstance puts the name-and-price text, the entry's index
 * and its current count in the arguments bundle, so the values survive the fragment being
 * recreated. Each button reads the index back from there and reports it to the listener. The
 * listener is the hosting context, bound in onAttach and cleared in onDetach, so button callbacks
 * reach it only while the fragment is attached.
 */
package quanetro.app.com.quanetro.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import quanetro.app.com.quanetro.Dialogs.Interface.IOnAddingServiceDialogListener;
import quanetro.app.com.quanetro.R;

public class AddingServicesDialog extends DialogFragment {

    public static final String ADDING_SERVICE_DIALOG_TAG = "AddingServicesDialog";

    private static final String SERVICE_NAME_AND_PRICE = "service_name";
    private static final String SERVICE_INDEX = "service_index";
    private static final String SERVICE_COUNT = "service_count";

    private IOnAddingServiceDialogListener listener;

    /**
     * Create the dialog through this factory rather than the constructor. onCreateDialog reads all
     * three values from the arguments, and a key that was never stored reads as null or 0.
     */
    public static AddingServicesDialog newInstance(String servicesNameAndPrice, int index, int count) {
        AddingServicesDialog fragment = new AddingServicesDialog();
        Bundle args = new Bundle();
        args.putString(SERVICE_NAME_AND_PRICE, servicesNameAndPrice);
        args.putInt(SERVICE_INDEX, index);
        args.putInt(SERVICE_COUNT, count);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Kept public and empty because the framework recreates the fragment through it; its state
     * comes back from the arguments.
     */
    public AddingServicesDialog() {
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_services_title);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.dialog_message, null);
        TextView msg = (TextView) v.findViewById(R.id.message);
        // The message resource is a format string, and its placeholder receives the name-and-price
        // text.
        msg.setText(String.format(getString(R.string.dialog_services_message), getServiceNameAndPrice()));
        builder.setView(v);
        builder.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                listener.onAddServiceClick(getServiceIndex());
                AddingServicesDialog.this.dismiss();
            }
        });
        int count = getServiceCount();
        // "Delete all" only appears when clearing differs from a single delete. With a count of 1
        // or less, the dialog shows just the add and delete buttons.
        if (count > 1) {
            builder.setNeutralButton(R.string.delete_all, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    listener.onClearServiceClick(getServiceIndex());
                    AddingServicesDialog.this.dismiss();
                }
            });
        }
        builder.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                listener.onRemoveServiceClick(getServiceIndex());
                AddingServicesDialog.this.dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails fast, with a message naming the context, if the host does not implement the
            // listener interface.
            listener = (IOnAddingServiceDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IOnAddingServiceDialogListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment keeps no reference to a host it has left.
        listener = null;
    }

    private String getServiceNameAndPrice() {
        return getArguments().getString(SERVICE_NAME_AND_PRICE);
    }

    private int getServiceIndex() {
        return getArguments().getInt(SERVICE_INDEX);
    }

    private int getServiceCount() {
        return getArguments().getInt(SERVICE_COUNT);
    }
}
