/*
 * Query surface over persisted entities: lookup by id, filtered queries and query builders, with
 * findById and the no-argument query as plain aliases.
 */
package tiny.lib.sorm.cursor;

import tiny.lib.misc.collections.FunctionalCollection;
import tiny.lib.sorm.PersistentDbObject;
import tiny.lib.sorm.Queries;

public interface DbQueryable<E extends PersistentDbObject> extends FunctionalCollection<E> {

    E getById(int id);

    ObservableCollection<E> query(String orderBy, String selection, String... selectionArgs);

    Queries.QueryBuilder<E> createQuery();

    default E findById(int id) {
        return getById(id);
    }

    /**
     * Same as createQuery; this overload only delegates to it.
     */
    default Queries.QueryBuilder<E> query() {
        return createQuery();
    }
}
