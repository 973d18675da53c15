/*
 * The kinds of question dialog: finish, hurry up and close shift.
 */
package quanetro.app.com.quanetro.Utilities.Types;

public enum  QuestionDialogTypes
{
    AskFinish,
    AskHurryUp,
    AskCloseShift;
}
