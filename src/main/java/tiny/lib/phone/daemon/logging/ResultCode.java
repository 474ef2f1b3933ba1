package tiny.lib.phone.daemon.logging;

/**
 * Outcome of a daemon operation, in the order of the RIL error codes (Response.toString names
 * them the same way).
 */
public enum ResultCode {
    SUCCESS,
    RADIO_NOT_AVAILABLE,
    GENERIC_FAILURE
}
