package tiny.lib.misc.text;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Iterator;

/**
 * Same sorted layout as SparseObjectArray but without tombstones. Removal shifts at once, so every
 * slot below mSize is live.
 */
@SuppressWarnings({"MethodCanBeVariableArityMethod", "MethodOverridesStaticMethodOfSuperclass", "AssignmentToMethodParameter", "ClassWithoutLogger", "FieldWithTooManyPermutations"})
public class SparseIntArray implements Cloneable, Iterable<Integer>
{
    private int[] mKeys;
    private int[] mValues;
    private int mSize;

    @Override
    @Nullable public Object clone() {
        return copy();
    }

    public SparseIntArray() {
        this((byte)0);
    }

    private SparseIntArray(final byte empty) {
        final int initial = BitmapSizing.roundToPowerOfTwo(10);

        mKeys = new int[initial];
        mValues = new int[initial];
        mSize = 0;
    }

    @SuppressWarnings("MethodWithMoreThanThreeNegations")
    private static int binarySearch(final int[] a, final int size, final int value)
    {
        int lo = 0;
        int hi = size - 1;

        while (lo <= hi) {
            // + binds tighter than >>>, so this is (lo + hi) >>> 1.
            final int mid = lo + hi >>> 1;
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

    @Nullable private SparseIntArray copy() {
        SparseIntArray sparseIntArray = null;

        try {
            // Values are plain ints, so the cloned arrays make the copy fully independent.
            sparseIntArray = (SparseIntArray)super.clone();

            sparseIntArray.mKeys = mKeys.clone();
            sparseIntArray.mValues = mValues.clone();
        } catch (CloneNotSupportedException ignored) {}

        return sparseIntArray;
    }

    /**
     * Gets the Object mapped from the specified key, or the specified Object
     * if no such mapping has been made.
     */
    public int get(final int key, final int valueIfKeyNotFound)
    {
        final int i = binarySearch(mKeys, mSize, key);

        if (i < 0) {
            return valueIfKeyNotFound;
        } else {
            return mValues[i];
        }
    }

    // Closes the gap by shifting the tail left. index must be below mSize. The old last slot keeps
    // a stale pair past mSize.
    public void removeAt(final int index)
    {
        System.arraycopy(mKeys, index + 1, mKeys, index, mSize - (index + 1));
        System.arraycopy(mValues, index + 1, mValues, index, mSize - (index + 1));

        mSize--;
    }

    /**
     * Adds a mapping from the specified key to the specified Object,
     * replacing the previous mapping from the specified key if there
     * was one.
     */
    public void put(final int key, final int value)
    {
        int i = binarySearch(mKeys, mSize, key);

        if (i >= 0) {
            mValues[i] = value;
        } else {
            i = ~i;

            // Grows only when full. Existing pairs are copied unchanged.
            if (mSize >= mKeys.length) {
                final int n = BitmapSizing.roundToPowerOfTwo(mSize + 1);

                final int[] nkeys = new int[n];
                final int[] nvalues = new int[n];

                System.arraycopy(mKeys, 0, nkeys, 0, mKeys.length);
                System.arraycopy(mValues, 0, nvalues, 0, mValues.length);

                mKeys = nkeys;
                mValues = nvalues;
            }

            if (mSize - i != 0) {
                System.arraycopy(mKeys, i, mKeys, i + 1, mSize - i);
                System.arraycopy(mValues, i, mValues, i + 1, mSize - i);
            }

            mKeys[i] = key;
            mValues[i] = value;

            mSize++;
        }
    }

    /**
     * Returns the number of key-value mappings that this SparseArray
     * currently stores.
     */
    public int size()
    {
        return mSize;
    }

    /**
     * Given an index in the range <code>0...size()-1</code>, returns
     * the value from the <code>index</code>th key-value mapping that this
     * SparseArray stores.
     */
    public int valueAt(final int index)
    {
        return mValues[index];
    }

    /**
     * Removes all key-value mappings from this SparseArray.
     */
    public void clear()
    {
        // Stale slots need no clearing, because every read is bounded by mSize.
        mSize = 0;
    }

    // Yields values in ascending key order, boxed.
    public @NonNull Iterator<Integer> iterator()
    {
        return new Iterator() {
            int index = 0;

            public final boolean hasNext() {
                return index < size();
            }

            public final void remove() {
                removeAt(--index);
            }

            public final Object next() {
                return valueAt(index++);
            }
        };
    }

}
