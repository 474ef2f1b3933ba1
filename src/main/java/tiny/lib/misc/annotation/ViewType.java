package tiny.lib.misc.annotation;

/**
 * What an {@link Injection} field receives: the root of the content layout or its action bar.
 */
public enum ViewType {
	ContentView,
	ExActionBar
}
