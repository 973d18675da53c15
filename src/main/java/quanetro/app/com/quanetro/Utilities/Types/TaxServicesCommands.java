/*
 * Constants for commands. INTENT_ACTION and INTENT_TRIP_TYPE_PARAM are intent extra keys, and the
 * INTENT_ values are what goes under the action key. The MSG_ values form a separate set of
 * message codes, so MSG_REGISTER_CLIENT shares the value 1 with INTENT_SHOW_ACTIVITY.
 */
package quanetro.app.com.quanetro.Utilities.Types;

public final class TaxServicesCommands
{
    public final static String INTENT_ACTION = "action";
    public final static String INTENT_TRIP_TYPE_PARAM = "param";
    public final static int INTENT_NULL = -1;
    public final static int INTENT_START_SERVICE = 0;
    public final static int INTENT_SHOW_ACTIVITY = 1;
    public final static int MSG_REGISTER_CLIENT = 1;
    public final static int MSG_UNREGISTER_CLIENT = 2;
    public static final int MSG_SET_PAUSE = 4;
    public static final int MSG_SET_COUNTRYSIDE = 5;
    public static final int MSG_SET_WAITING = 6;
    public static final int MSG_GET_INFO = 7;
    public static final int MSG_GET_REPORT_INFO = 8;
    public static final int MSG_INC_SERVICE = 9;
    public static final int MSG_DEC_SERVICE = 10;
    public final static int MSG_CLEAR_SERVICE = 11;
    public final static int MSG_SET_HURRY_UP = 12;

    /**
     * The private constructor keeps this constant holder from being instantiated.
     */
    private TaxServicesCommands() {}
}
