package quanetro.app.com.quanetro.Interfaces;

public interface IOnFragmentInteractionListener {
    /**
     * The question type, a QuestionDialogTypes name, comes back with the positive answer. The
     * ints are string resource ids.
     */
    void showQuestionDialog(String questionType, int questionId, int titleId, int positiveButtonId,
                            int negativeButtonId);
    void showFinishQuestionDialog();
}
