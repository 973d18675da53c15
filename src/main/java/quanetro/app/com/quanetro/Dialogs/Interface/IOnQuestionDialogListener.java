/*
 * Callback for a question dialog; only the positive answer carries a tag.
 */
package quanetro.app.com.quanetro.Dialogs.Interface;

public interface IOnQuestionDialogListener {
    void onPositiveClick(String tag);
    void onNegativeClick();
}
