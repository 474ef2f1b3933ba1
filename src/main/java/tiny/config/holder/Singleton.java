/*
 * Holds one eagerly created instance; the private constructor blocks creation outside the class.
 */
package tiny.config.holder;

public final class Singleton {

	public final static Singleton INSTANCE = new Singleton();

	private Singleton() {}
}
