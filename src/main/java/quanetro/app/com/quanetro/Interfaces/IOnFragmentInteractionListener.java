package quanetro.app.com.quanetro.Interfaces;

public interface IOnFragmentInteractionListener {
    /**
     * The fragment tag identifies which fragment receives the dialog answer. The other ints are
     * string resource ids.
     */
    void showQuestionDialog(String fragmentTag, int titleId, int questionId, int positiveButtonId,
                            int negativeButtonId);
    void showFinishQuestionDialog();
}
