package tiny.lib.misc.collections;

import java.util.List;

/**
 * Crossover from {@link List} and {@link FunctionalCollection} interfaces
 * @param <E>
 */
public interface FunctionalList<E> extends List<E>, FunctionalCollection<E> {
}
