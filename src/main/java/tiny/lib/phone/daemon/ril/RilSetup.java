package tiny.lib.phone.daemon.ril;

/**
 * The device-specific step between opening rild's socket and handing the client socket to RILJ.
 * The devices this daemon knows need nothing there.
 */
final class RilSetup {

    private RilSetup() {
    }

    static void prepare() {
    }
}
