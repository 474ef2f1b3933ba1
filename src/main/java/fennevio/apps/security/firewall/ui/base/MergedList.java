/*
 * Lazily merges two lists into one ordered view. get(n) extends a cached prefix by repeatedly
 * taking the head of first or second, whichever compares greater or equal, with ties going to
 * first. The cursors firstIndex and secondIndex and the cached prefix persist between calls, so
 * items already merged stay fixed.
 */
package fennevio.apps.security.firewall.ui.base;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import tiny.lib.misc.collections.AbstractFunctionalList;

public class MergedList<T> extends AbstractFunctionalList<T> {
    AbstractList<T> merged;
    List<T> first;
    List<T> second;

    private Comparator<T> comparator;
    private int firstIndex;
    private int secondIndex;

    public MergedList(List<T> first, List<T> second, Comparator<T> comparator) {
        super();
        this.first = first;
        this.second = second;

        this.merged = new ArrayList<T>(size());
        this.comparator = comparator;
        this.secondIndex = 0;
        this.firstIndex = 0;
    }

    @Override
    public T get(int n) {
        // size() is the sum of both list sizes; a negative n passes this check and is rejected by
        // ArrayList.get at the end.
        if (n >= this.size()) {
            throw new IndexOutOfBoundsException();
        }
        while (n > this.merged.size() - 1) {
            // Once one list is used up, the rest comes from the other one
            if (this.firstIndex >= this.first.size()) {
                this.merged.add(this.second.get(this.secondIndex++));
                continue;
            }
            if (this.secondIndex >= this.second.size()) {
                this.merged.add(this.first.get(this.firstIndex++));
                continue;
            }
            T objA = this.first.get(this.firstIndex);
            T objB = this.second.get(this.secondIndex);
            // Example with natural order, first [5,3] and second [4,1]: get(3) takes 5, then 4,
            // then 3, then 1 once first is used up, giving [5,4,3,1].
            if (this.comparator.compare(objA, objB) >= 0) {
                this.merged.add(objA);
                if (this.firstIndex <= this.first.size() - 1) {
                    ++this.firstIndex;
                }
            } else {
                this.merged.add(objB);
                if (this.secondIndex <= this.second.size() - 1) {
                    ++this.secondIndex;
                }
            }
        }

        if (this.merged.size() > n) {
            return this.merged.get(n);
        }
        return null;

    }

    @Override
    public int size() {
        return this.first.size() + this.second.size();
    }
}
