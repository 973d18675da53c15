/*
 * Shows a dialog with a four-column grid of icon drawables and reports the tapped one to the
 * hosting activity. onAttach keeps the activity as an IPrefIconsDialogListener, and onCreateDialog
 * fills the grid from getIcons. Each cell stores its drawable resource id in its view tag, and a
 * tap passes that id to newIconSelected and then dismisses. onDetach clears the listener, so taps
 * are only handled between attach and detach. Because getIcons is protected, a subclass can supply
 * another icon set and reuse the same grid and callback.
 */
package quanetro.app.com.quanetro.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.List;

import quanetro.app.com.quanetro.Dialogs.Interface.IPrefIconsDialogListener;
import quanetro.app.com.quanetro.R;

/**
 * Displays a picker dialog for the icons of services inside the settings
 */
public class PrefServicesIconsDialog extends DialogFragment {
    public static final String PREF_ICONS_DIALOG_TAG = "PrefServicesIconsDialog";

    /*
     |******************************************************************************
     | PUBLIC METHODS
     |******************************************************************************
     */

    /**
     * Creates a new instance of this fragment.
     *
     * @return instance
     */
    public static PrefServicesIconsDialog newInstance(){
        // No arguments are set, so what the dialog shows depends only on getIcons.
        return new PrefServicesIconsDialog();
    }

    /*
     |******************************************************************************
     | LIFECYCLE METHODS
     |******************************************************************************
     */

    /**
     * Creates a new instance of a {@link Dialog} using a {@link AlertDialog.Builder}.
     *
     * @param savedInstanceState saved instance's data
     *
     * @return a AlertDialog instance
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.dialog_new_icon);

        List<Integer> icons = getIcons();

        final GridView grid = new GridView(getActivity());
        // With STRETCH_COLUMN_WIDTH the grid width is shared among four columns, so the default 17
        // icons fill four full rows and leave one icon on a fifth row.
        grid.setNumColumns(4);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // getView builds every cell itself and never calls super, so the resource id given to the
        // ArrayAdapter constructor plays no part in rendering.
        grid.setAdapter(new ArrayAdapter<Integer>(getActivity(), -1, icons) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Only a missing view is inflated; a recycled cell is reused, and its image and
                // tag are both reset below so it never keeps its previous icon.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_dialog_services, parent, false);
                }

                ((ImageView) convertView.findViewById(R.id.imgServiceIcon)).setImageResource(getItem(position));
                // The tag carries the drawable id so the click listener can read the choice
                // straight from the tapped view.
                convertView.setTag(getItem(position));

                return convertView;
            }
        });

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the id from the tag written in getView rather than from position; both
                // identify the same list item.
                int iconId = (Integer) view.getTag();
                // iListener comes from onAttach, and it is called before dismiss so the host gets
                // the choice first.
                iListener.newIconSelected(iconId);
                dismiss();
            }
        });

        // Cancel only dismisses and never calls the listener, so the host gets no event when no
        // icon is chosen.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        grid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        grid.setGravity(Gravity.CENTER_HORIZONTAL);
        builder.setView(grid);

        return builder.create();
    }

    /**
     * The icons the picker offers; PrefTariffIconsDialog offers the tariff icons instead.
     */
    protected List<Integer> getIcons() {
        // Arrays.asList returns a fixed-size list, which is enough here because the adapter only
        // reads items from it.
        return Arrays.asList(
                R.drawable.service_baby,        R.drawable.service_beltway,     R.drawable.service_bridge,
                R.drawable.service_canister,    R.drawable.service_clock,       R.drawable.service_forest,
                R.drawable.service_gate,        R.drawable.service_highway,     R.drawable.service_luggage,
                R.drawable.service_meeting,     R.drawable.service_moon,        R.drawable.service_parking,
                R.drawable.service_pet,         R.drawable.service_plane,       R.drawable.service_smoke,
                R.drawable.service_spruce,      R.drawable.service_star
        );
    }

    /**
     * Listener used to inform of any action.
     */
    IPrefIconsDialogListener iListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException if the host activity does not implement
        // IPrefIconsDialogListener, so only such an activity can show this dialog.
        iListener = (IPrefIconsDialogListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so the fragment keeps no reference to the detached activity.
        iListener = null;
    }
}
