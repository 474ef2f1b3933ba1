/*
 * Presents a source collection as a list of groups, where a group is a run of consecutive items
 * that the Grouper matches with the run's first item. groupAt takes a cached group from the sparse
 * cache and scans forward or backward one group at a time to the wanted index, caching each group
 * it scans. size reports only as many groups as have been reached so far, so it grows as callers
 * read further. Each availability event from the source clears the cache and count, refreshes the
 * source and is then passed on to this list's own listeners.
 */
package tiny.lib.sorm.group;

import java.util.Iterator;

import tiny.lib.misc.collections.AbstractFunctionalList;
import tiny.lib.misc.collections.LookAheadIterator;
import tiny.lib.misc.text.SparseObjectArray;
import tiny.lib.sorm.cursor.CursorStateListener;
import tiny.lib.sorm.cursor.FilterableCollection;
import tiny.lib.sorm.cursor.Observable;
import tiny.lib.sorm.cursor.ObservableCollection;
import tiny.lib.sorm.cursor.ObserverList;

/**
 * A list of groups of consecutive items taken from a source collection.
 * Groups are found on demand and cached by their index.
 *
 * @param <T>
 *          item type.
 */
public final class GroupList<T> extends AbstractFunctionalList implements CursorStateListener,
                                                                         FilterableCollection {

  /** Interface that lets you determine whether two objects should be in same group. */
  public interface Grouper<T> {

    /**
     * Called with the group's key, which is its first item, and each later item in turn; returning
     * false ends the group just before that item.
     */
    boolean sameGroup(T item1, T item2);

  }


  /** Access class of a specific group. */
  public interface GroupAccess<T> extends Iterable<T> {

    /** Key representing this group. */
    T getKey();


    /** Get the {@code location}:th item in the group. */
    T get(int location);


    int size();

  }

  /**
   * A group is the inclusive source range start..end; get reads items from the source on each call
   * instead of keeping copies, so a changed source shows through until refresh clears the cache.
   */
  final class Group implements GroupAccess<T> {

    int start;

    int end;

    public int index;

    T key;

    /**
     * Set only by items after the first, so it stays null for a one-item group.
     */
    T last;

    @Override
    public final String toString() {
      return String.format("IGroup{start: %s, end: %s, size: %s}", this.start, this.end, this.size());
    }

    @Override
    public final T getKey() {
      return this.key;
    }

    @Override
    public final int size() {
      return this.end - this.start + 1;
    }

    @Override
    public final T get(final int location) {
      // Only the upper end is checked: location 2 with start 3 and end 4 gives 5 > 4 and throws.
      if (this.start + location > this.end) {
        throw new IndexOutOfBoundsException(String.format("location: %s, start: %s, end: %s", location, this.start, this.end));
      }
      return GroupList.this.source.get(this.start + location);
    }

    @Override
    public final Iterator<T> iterator() {
      return new Iterator<T>() {
        int position = 0;

        @Override
        public final boolean hasNext() {
          return this.position < Group.this.size();
        }

        @Override
        public final T next() {
          return Group.this.get(this.position++);
        }

        @Override
        public final void remove() {
          throw new NoSuchMethodError("No remove for this thing please!");
        }
      };
    }
  }

  /**
   * Walks groups by index from 0; computeNext yields whatever groupAt returns, including null once
   * no group exists at that index.
   */
  final class GroupIterator extends LookAheadIterator {
    private int position = 0;

    @Override
    public final Object computeNext() {
      return GroupList.this.groupAt(this.position++);
    }
  }


  /** Things observing this thing */
  private ObserverList<CursorStateListener> listeners = new ObserverList<>();

  /** Decides whether two items belong to the same group. */
  private Grouper<T> grouper;

  /** Underlying data feed. */
  private ObservableCollection<T> source;

  /** The number of groups known so far. */
  private int groupCount;

  /**
   * Scanned groups keyed by group index; only refresh clears it.
   */
  private SparseObjectArray<Group> groups;

  @Override
  public final void removeListener(final Object listener) {
    final CursorStateListener item = (CursorStateListener) listener;
    this.listeners.removeListener(item);
  }

  @Override
  public final void addListener(final Object listener) {
    final CursorStateListener item = (CursorStateListener) listener;
    this.listeners.addListener(item);
  }

  @Override
  public final Object get(final int location) {
    return this.groupAt(location);
  }

  public GroupList(final ObservableCollection<T> source, final Grouper<T> grouper) {
    this.grouper = grouper;
    this.source = source;
    // Starting at 1 lets a non-empty source report one group before any has been scanned.
    this.groupCount = 1;
    this.groups = new SparseObjectArray<>();
    // Registering here routes the source's availability events to onAvailable and onUnavailable,
    // which drop the cache.
    this.source.addListener(this);
  }

  /**
   * Builds the group numbered location that begins at source offset, or returns null when offset
   * is past the data. Example: items a,a,b from offset 0 give key a; i=1 matches, i=2 does not, so
   * end=1 and size 2; offset 2 then gives key b with end 2.
   */
  private Group scanGroup(final int location, final int offset) {
    if (offset >= this.source.size()) {
      return null;
    }
    final Group group = new Group();
    group.index = location;
    group.start = offset;
    group.end = offset;
    group.key = group.get(0);

    // Try to find the length of this group.
    final int size = this.source.size();
    int i = group.start;
    // i is advanced before each test, so the first item compared is the one after the key; the
    // loop stops at the first item that differs or at the end of the source.
    for (; ++i < size; ) {
      final T item = this.source.get(i);
      if (!this.grouper.sameGroup(group.key, item)) {
        break;
      } else {
        group.last = item;
      }
    }
    group.end = i != 0 ? i - 1 : 0;

    // Store the result.
    this.groups.put(location, group);

    return group;
  }

  /**
   * When nearestKey returns a negative value, group 0 is scanned from offset 0 and used as the
   * starting point; for an empty source that scan is null.
   */
  private Group findGroup(final int location) {
    final int index = this.groups.nearestKey(location);
    if (index < 0) {
      return this.scanGroup(0, 0);
    }
    return this.groups.get(index);
  }

  /**
   * Forward steps start each new group one past the previous end; backward steps use the offset
   * one before the previous start. A null scan stops the walk and null is returned.
   */
  private Group seekGroup(final Group group, final int location) {
    if (location >= this.source.size()) {
      return null;
    }

    int start;
    Group lastGroup = group;
    if (group.index < location) {
      for (start = group.index + 1; start <= location; ++start) {
        lastGroup = this.scanGroup(start, lastGroup.end + 1);
        if (lastGroup == null) {
          break;
        }
      }
    } else {
      for (start = group.index - 1; start >= location; start--) {
        lastGroup = this.scanGroup(start, lastGroup.start - 1);
        if (lastGroup == null) {
          break;
        }
      }
    }
    return lastGroup;
  }

  @Override
  public final boolean isOpen() {
    return this.source.isOpen();
  }

  @Override
  public final void close() {
    this.source.close();
  }

  @Override
  public final void refresh() {
    // Clearing before the source refreshes keeps offsets computed from the old data from being
    // reused.
    this.groups.clear();
    this.groupCount = 1;
    this.source.refresh();
  }

  @Override
  public final int size() {
    // An empty source reports 0 even though groupCount never falls below 1.
    if (this.source.size() > 0) {
      return this.groupCount;
    }
    return 0;
  }

  @Override
  public final void onAvailable() {
    this.refresh();
    this.listeners.map(new Observable.Callback() {
      @Override
      public final void accept(final Object item) {
        ((CursorStateListener) item).onAvailable();
      }
    });
  }

  @Override
  public final void onUnavailable() {
    this.refresh();
    this.listeners.map(new Observable.Callback() {
      @Override
      public final void accept(final Object item) {
        ((CursorStateListener) item).onUnavailable();
      }
    });
  }

  @Override
  public final ObservableCollection<GroupAccess<T>> filter(final String predicate) {
    // The source must also be a FilterableCollection or this cast throws; the filtered data is
    // wrapped in a new GroupList with the same grouper, leaving this list's cache alone.
    return new GroupList<>(((FilterableCollection) this.source).filter(predicate), this.grouper);
  }

  /**
   * Example: if the cached group found for location 3 is group 1, seeking scans groups 2 and 3,
   * caches both and returns group 3.
   */
  public final GroupAccess<T> groupAt(final int location) {
    Group lastGroup = this.findGroup(location);
    if (lastGroup == null) {
      return null;
    } else if (lastGroup.index != location) {
      lastGroup = this.seekGroup(lastGroup, location);
    }
    // groupCount only grows until a refresh: reaching group 4 makes it at least 5.
    if (lastGroup != null && this.groupCount <= location + 1) {
      this.groupCount = location + 1;
    }
    return lastGroup;
  }

  @Override
  public final void map(final Observable.Callback callback) {
    this.listeners.map(callback);
  }

  @Override
  public final String toString() {
    return String.format("%s[]:(size = %s)", this.getClass().getName(), this.size());
  }

  @Override
  public final Iterator<GroupAccess<T>> iterator() {
    // Each call starts a fresh walk from group 0.
    return new GroupIterator();
  }
}
