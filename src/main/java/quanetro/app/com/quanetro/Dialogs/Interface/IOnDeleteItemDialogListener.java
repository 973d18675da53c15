/*
 * Callback that passes a confirmed deletion's item id, type and list position.
 */
package quanetro.app.com.quanetro.Dialogs.Interface;

public interface IOnDeleteItemDialogListener {
    public void onDelPositiveClick(String id, String type, int position);
}
