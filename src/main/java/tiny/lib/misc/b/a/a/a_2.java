package tiny.lib.misc.b.a.a;

/**
 * A running view animation, as handed to its listener.
 */
public abstract class a_2 {

	/**
	 * Listener of a view animation: a = started, b = ended, c = cancelled, d = repeated.
	 */
	public interface a_3 {
		void a(a_2 animator);

		void b(a_2 animator);

		void c(a_2 animator);

		void d(a_2 animator);
	}
}
