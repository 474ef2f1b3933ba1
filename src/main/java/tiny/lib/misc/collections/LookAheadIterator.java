/*
 * Iterates over elements that a subclass produces one at a time from computeNext, where null marks
 * the end. hasNext computes and caches the next element without consuming it, and next returns
 * that cached element, so repeated hasNext calls skip nothing. After the end, next returns null
 * instead of throwing.
 */
package tiny.lib.misc.collections;

import android.support.annotation.Nullable;

import java.util.Iterator;

public abstract class LookAheadIterator<E> implements Iterator<E> {

	@Nullable
	private E next;

	private boolean consumed = true; // True when the next element still has to be computed.

	@Nullable
	private E advance( boolean consume ) {
		if (consumed) {
			next = computeNext();
		}
		consumed = consume;
		return next;
	}

	@Override public boolean hasNext() {
		return advance( false ) != null;
	}

	@Nullable @Override public E next() {
		return advance( true );
	}

	@Override public void remove() {
		throw new NoSuchMethodError("FindNextIterator is read only.");
	}

	@Nullable abstract protected E computeNext();
}
