/*
 * A response holding a numeric code c and a message m.
 */
package quanetro.app.com.quanetro.Utilities.Types;

public class RequestResponseData
{
    public int c;//code
    public String m;//msg
}
