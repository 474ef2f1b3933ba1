package tiny.lib.misc.text;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Iterator;

/**
 * Keys are kept strictly ascending in slots 0..mSize-1, with values in the matching slots.
 * Deleting marks a slot with DELETED and leaves compaction to gc().
 */
@SuppressWarnings({"EqualsAndHashcode", "MethodCanBeVariableArityMethod", "ClassWithoutLogger"})
public class SparseObjectArray<E> implements Cloneable, Iterable<E>
{
    // A private object that no caller can store, so a null value is never confused with a deleted
    // slot.
    private static final Object DELETED = new Object();
    // True while some slot below mSize holds DELETED. size(), valueAt() and nearestKey() compact
    // first so that their indices count only live entries.
    private boolean mGarbage = false;
    private int[] mKeys;
    private Object[] mValues;
    private int mSize;

    // The byte parameter only keeps this signature apart from the public constructor.
    private SparseObjectArray(byte empty) {
        final int initial = BitmapSizing.roundToPowerOfTwo(10);
        mKeys = new int[initial];
        mValues = new Object[initial];
        mSize = 0;
    }

    @Override
    @Nullable
    public Object clone() {
        return copy();
    }

    public SparseObjectArray() {
        this((byte)0);
    }

    @SuppressWarnings({"MethodWithMoreThanThreeNegations"})
    private static int binarySearch(final int[] a, final int size, final int value) {
        int lo = 0;
        int hi = size - 1;

        while (lo <= hi) {
            // The unsigned shift keeps the midpoint non-negative even if lo + hi overflows.
            final int mid = (lo + hi) >>> 1;
            final int midVal = a[mid];

            if (midVal < value)
            {
                lo = mid + 1;
            }
            else if (midVal > value)
            {
                hi = mid - 1;
            }
            else
            {
                return mid; // value found
            }
        }
        return ~lo; // value not present
    }

    @Nullable
    private SparseObjectArray<E> copy() {
        SparseObjectArray<E> sparseObjectArray = null;
        try {
            //noinspection unchecked
            sparseObjectArray = (SparseObjectArray<E>)super.clone();

            sparseObjectArray.mKeys = mKeys.clone();
            sparseObjectArray.mValues = mValues.clone();
        } catch (CloneNotSupportedException ignored) {}
        return sparseObjectArray;
    }

    /**
     * Gets the Object mapped from the specified key, or <code>null</code>
     * if no such mapping has been made.
     */
    @SuppressWarnings("unchecked")
    public E get(final int key)
    {
        return getOrDefault(key, null);
    }

    /**
     * Gets the Object mapped from the specified key, or the specified Object
     * if no such mapping has been made.
     */
    @SuppressWarnings("unchecked")
    public E getOrDefault(final int key, final E valueIfKeyNotFound)
    {
        int i = binarySearch(mKeys, mSize, key);

        // A deleted key can still be found by the search, so its tombstone must be read as absent.
        if (i < 0 || mValues[i] == DELETED) {
            return valueIfKeyNotFound;
        } else {
            return (E)mValues[i];
        }
    }

    /**
     * Removes the mapping from the specified key, if there was any.
     */
    public void delete(final int key)
    {
        final int i = binarySearch(mKeys, mSize, key);

        if (i >= 0) {
            // Deleting an already deleted key changes nothing and does not set mGarbage.
            if (mValues[i] != DELETED) {
                mValues[i] = DELETED;
                mGarbage = true;
            }
        }
    }

    public void remove(final int key) {
        delete(key);
    }

    // index is a raw slot index, not a live-entry index. No gc() runs first.
    public void removeAt(final int index) {
        if (mValues[index] != DELETED) {
            mValues[index] = DELETED;
            mGarbage = true;
        }
    }

    // Moves live entries to the front in key order and nulls each vacated value slot so it no
    // longer holds a reference.
    private void gc()
    {
        int n = mSize;
        int o = 0;
        int[] keys = mKeys;
        Object[] values = mValues;
        for (int i = 0; i < n; i++) {
            Object val = values[i];

            if (val != DELETED) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    values[i] = null;
                }

                o++;
            }
        }
        mGarbage = false;
        mSize = o;
    }

    /**
     * Adds a mapping from the specified key to the specified Object,
     * replacing the previous mapping from the specified key if there
     * was one.
     */
    public void put(final int key, final E value)
    {
        int i = binarySearch(mKeys, mSize, key);

        if (i >= 0) {
            mValues[i] = value;
        } else {
            i = ~i;

            // Reusing a tombstone at the insertion point keeps keys sorted, because key lies
            // between the neighbouring keys.
            if (i < mSize && mValues[i] == DELETED) {
                mKeys[i] = key;
                mValues[i] = value;
            } else {
                // Compacting only when full avoids growing the arrays just to hold dead slots.
                if (mGarbage && mSize >= mKeys.length) {
                    gc();

                    // Search again because indices may have changed.
                    i = ~binarySearch(mKeys, mSize, key);
                }

                if (mSize >= mKeys.length) {
                    final int n = BitmapSizing.roundToPowerOfTwo(mSize + 1);

                    final int[] nkeys = new int[n];
                    final Object[] nvalues = new Object[n];

                    System.arraycopy(mKeys, 0, nkeys, 0, mKeys.length);
                    System.arraycopy(mValues, 0, nvalues, 0, mValues.length);

                    mKeys = nkeys;
                    mValues = nvalues;
                }

                // Shifts the tail one slot right to open slot i.
                if (mSize - i != 0) {
                    System.arraycopy(mKeys, i, mKeys, i + 1, mSize - i);
                    System.arraycopy(mValues, i, mValues, i + 1, mSize - i);
                }

                mKeys[i] = key;
                mValues[i] = value;
                mSize++;
            }
        }
    }

    /**
     * Returns the number of key-value mappings that this SparseArray
     * currently stores.
     */
    public int size()
    {
        if (mGarbage) {
            gc();
        }

        return mSize;
    }

    /**
     * Given an index in the range <code>0...size()-1</code>, returns
     * the value from the <code>index</code>th key-value mapping that this
     * SparseArray stores.
     */
    public E valueAt(final int index)
    {
        if (mGarbage) {
            gc();
        }

        //noinspection unchecked
        return (E)mValues[index];
    }

    /**
     * Removes all key-value mappings from this SparseArray.
     */
    public void clear()
    {
        // Values are nulled so they no longer hold references. Stale keys stay, but they lie past
        // mSize.
        int n = mSize;
        Object[] values = mValues;

        for (int i = 0; i < n; i++) {
            values[i] = null;
        }

        mSize = 0;
        mGarbage = false;
    }

    /**
     * Returns the stored key closest to the given one, or -1 if the array is empty.
     */
    @SuppressWarnings({"OverlyComplexMethod", "OverlyLongMethod"})
    public int nearestKey(final int key) {
        if (mGarbage) {
            gc();
        }

        final int[] keys = mKeys;
        final int n = mSize;
        int high = n;

        int mid = 0;
        int low = -1;

        while (high - low > 1) {
            mid = (high + low) / 2;

            if (keys[mid] < key) {
                low = mid;
            } else {
                high = mid;
            }
        }

        if (high == n) {
            return n > 0 ? keys[n - 1] : -1;
        } else {
            final int lower = mid != low && mid > 0 ? mid - 1 : mid;
            final int lowerDist = Math.abs(keys[lower] - key);
            final int upper = mid != high && mid < n - 1 ? mid + 1 : mid;

            final int upperDist  = Math.abs(keys[upper] - key);
            final int nearest = lowerDist < upperDist ? lower : upper;

            return keys[nearest];
        }
    }

    @Override
    public @NonNull Iterator<E> iterator()
    {
        return new Iterator<E>() {
            int index = 0;

            public final boolean hasNext() {
                // size() compacts first, so index walks live entries only.
                return index < size();
            }

            public final E next() {
                return valueAt(index++);
            }

            public final void remove() {
                removeAt(--index);
            }
        };
    }

}
