/*
 * An update response: the same code c and message m as RequestResponseData, plus server, state,
 * order, chat and registration fields.
 */
package quanetro.app.com.quanetro.Utilities.Types;

public class UpdateResponseData
{
    public int c;//code
    public String m;//msg

    public String altserver;
    public float checkstateinterval;
    public int sm;//show message
    public int s;//state
    public double ordercost;
    public String orderdesc;
    public int orderoffer;
    public int reg;
    public int chat;
    public int chat_unreaded;
    public int server_registered;
    @SuppressWarnings("unused")
    public String url;
    public int update;
}
