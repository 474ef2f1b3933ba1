package tiny.config;

/**
 * Holds the consent service of the runtime (the root daemon) once it is reached; until then
 * {@link #getService()} returns null, which callers take as "not ready".
 */
public final class RtServiceHolder {

	private static final RtServiceHolder INSTANCE = new RtServiceHolder();

	private volatile ConsentGate service;

	private RtServiceHolder() {}

	public static RtServiceHolder getInstance() {
		return INSTANCE;
	}

	public ConsentGate getService() {
		return service;
	}
}
