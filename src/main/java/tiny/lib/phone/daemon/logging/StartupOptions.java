package tiny.lib.phone.daemon.logging;

/**
 * How the daemon starts: the options the start wizard picked and the ones the user set; useWizard
 * tells which of the two are in force.
 */
public final class StartupOptions {

    public boolean useWizard;
    public final Options wizardOptions = new Options();
    public final Options userOptions = new Options();

    public static final class Options {
        public int slot;
        public boolean enabled;
        public boolean active;
        public boolean skipCheck;
        public boolean dataKeeperEnabled;
        /** 0, 1, 2, or 255 for none. */
        public int restartRilMethod;
        public boolean pausePhoneOnStart;
        public boolean killPhoneAfterInit;
        public boolean restartPhoneOnRilPairCreated;
    }

    public boolean isRestartPhoneOnRilPairCreated() {
        return (useWizard ? wizardOptions : userOptions).restartPhoneOnRilPairCreated;
    }
}
