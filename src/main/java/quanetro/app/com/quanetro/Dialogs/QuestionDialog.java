/*
 * Shows a non-cancelable yes/no question. The message, the button labels and a type string come
 * from the arguments bundle written by newInstance. A positive click passes the stored type back
 * to the attached IOnQuestionDialogListener, so one host can tell its questions apart. A negative
 * click calls onNegativeClick, and both buttons then dismiss. The listener is taken from the
 * context in onAttach and dropped in onDetach.
 */
package quanetro.app.com.quanetro.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.acra.ACRA;

import quanetro.app.com.quanetro.Dialogs.Interface.IOnQuestionDialogListener;
import quanetro.app.com.quanetro.R;

/**
 * Dialog managing an action. User must choose its answer.
 *
 * @see IOnQuestionDialogListener
 */
public class QuestionDialog extends DialogFragment {
    /*
    KEYS
     */

    private static final String TYPE    = "type";
    private static final String MESSAGE = "message";
    private static final String TITLE   = "title";
    private static final String YES     = "yes";
    private static final String NO      = "no";

    /*
    FINAL
     */

    public static final String QUESTION_DIALOG_TAG = "QuestionDialogTag";

    /*
    LOCALS
     */

    private IOnQuestionDialogListener qListener;

    /*
    PUBLIC METHODS
     */

    public static QuestionDialog newInstance(String type, int message, int title, int yes, int no){
        // Values go into the arguments Bundle rather than fields, so they come back when the
        // fragment is recreated.
        QuestionDialog dialog = new QuestionDialog();
        Bundle args = new Bundle();
        args.putString(TYPE, type);
        // message, yes and no are string resource ids, read back with getInt when the dialog is
        // built.
        args.putInt(MESSAGE, message);
        args.putInt(TITLE, title);
        args.putInt(YES, yes);
        args.putInt(NO, no);
        dialog.setArguments(args);

        return dialog;
    }

    /*
    LIFECYCLE METHODS
     */

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back and outside taps do not close the dialog, so the user has to answer with one of the
        // two buttons.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(" ");

        LayoutInflater factory = LayoutInflater.from(getActivity());
        View rootView = factory.inflate(R.layout.dialog_message, null);
        ((TextView)rootView.findViewById(R.id.message)).setText(getArguments().getInt(MESSAGE));
        ((TextView)rootView.findViewById(R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialog_text_size));
        ((TextView)rootView.findViewById(R.id.message)).setAllCaps(true);
        ((TextView)rootView.findViewById(R.id.message)).setGravity(Gravity.CENTER_HORIZONTAL);
        builder.setView(rootView);

        builder.setPositiveButton(getArguments().getInt(YES), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String type = getArguments().getString(TYPE);
                // When no type was stored, neither the listener nor dismiss is called.
                if(type != null) {
                    // The type string tells the host which question was answered, for example a
                    // delete confirmation versus an exit confirmation.
                    qListener.onPositiveClick(type);
                    dismiss();
                }
            }
        });

        builder.setNegativeButton(getArguments().getInt(NO), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The negative callback carries no type, so the host cannot tell which question
                // was declined.
                qListener.onNegativeClick();
                dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            qListener = (IOnQuestionDialogListener) context;
        } catch (ClassCastException e) {
            // The cast failure is first reported silently through ACRA and then rethrown with a
            // message naming the host, so the crash is both logged and explicit.
            ACRA.getErrorReporter().handleSilentException(e);
            throw new ClassCastException(context.toString()
                    + " must implement OnQuestionDialogListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so no callback reaches an activity the fragment no longer belongs to.
        qListener = null;
    }
}
