/*
 * Implements a preference whose value is an Integer index into a string array of entries. The
 * selected entry's text is shown in a widget view, and the index is changed through a
 * single-choice dialog. initAttributes loads entries and the default index from the entries and
 * defaultValue attributes. In the dialog, taps only record pendingIndex, and onDialogClosed
 * requests the change on a positive result. The index is carried through instance-state saving by
 * SavedState, and indexVisibilityBinder hands out cached binders that show a bound view only while
 * a given index is selected.
 */
package tiny.lib.ui.preference.meta;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.support.annotation.ArrayRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import tiny.lib.misc.app.holder.ResettableHolder;
import tiny.lib.ui.ResourceIds;
import tiny.lib.ui.widget.AttributeUtil;

public class MetaListPreference extends MetaDialogPreference implements ResettableHolder {

    /**
     * A shared empty array used wherever entries would otherwise be null or absent.
     */
    protected static String[] EMPTY_ENTRIES = new String[0];
    /**
     * Static and keyed by index, so each index value gets a single binder object that all
     * instances share.
     */
    private static SparseArray<StateBinder> binderCache = new SparseArray<>();
    private View view;
    private TextView titleView2;
    protected String[] entries;
    /**
     * Set true by setEntries, and cleared by initAttributes and onPrepareBuilder.
     */
    protected boolean entriesSet;
    /**
     * Holds the selection made in an open dialog until it is applied or discarded.
     */
    protected int pendingIndex;

    public MetaListPreference(Context context) {
        super(context);
    }

    public MetaListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MetaListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 根据Index决定组件的显示与隐藏的状态绑定器
     *
     * @param index 选项的索引
     * @return 状态绑定器
     */
    public static StateBinder indexVisibilityBinder(final int index) {
        StateBinder binder = binderCache.get(index);
        if (null == binder) {
            binder = new StateBinder() {
                @Override
                public final void bind(final MetaPreference metaPreference, final Binding binding) {
                    // Preferences that are not list preferences are left untouched.
                    if (metaPreference instanceof MetaListPreference) {
                        // While the preference is visible and enabled, the bound view shows only
                        // on a match. The binder for index 2 makes it VISIBLE when getIndex() is 2
                        // and GONE otherwise. In any other state the plain visibilityBinder
                        // decides.
                        if (metaPreference.getVisibility() == VISIBLE && metaPreference.isEnabled()) {
                            binding.view.setVisibility(((MetaListPreference) metaPreference).getIndex() == index ? VISIBLE : GONE);
                        } else {
                            visibilityBinder.bind(metaPreference, binding);
                        }
                    }
                }
            };
            binderCache.put(index, binder);
        }
        return binder;
    }

    public int getIndex() {
        // The value is stored boxed as an Integer (0 by default from createInitialValue) and
        // unboxed here.
        return (Integer) super.getValue();
    }

    public void setIndex(int value) {
        setValue(value);
    }

    public void setEntries(@SuppressWarnings("NullableProblems") @ArrayRes int resId) {
        if (resId != 0) {
            setEntries(getResources().getStringArray(resId));
        } else {
            setEntries(EMPTY_ENTRIES);
        }
    }

    public String[] getEntries() {
        return this.entries;
    }

    /**
     * 设置选项列表数据源
     *
     * @param entries 选项的名称列表，如果为null则使用空列表
     */
    public void setEntries(@SuppressWarnings("NullableProblems") final String[] entries) {
        //1. 设置列表
        if (entries != null) {
            this.entries = entries;
        } else {
            // Null recurses with EMPTY_ENTRIES, so entries is never left null; entriesSet ends up
            // true on both paths.
            setEntries(EMPTY_ENTRIES);
        }
        //2. 设置状态
        entriesSet = true;
    }

    /**
     * 首次调用时创建视图，之后复用
     *
     * @return 所创建的视图，不能为null
     */
    @Override
    protected final View createValueView() {
        // Inflated only on the first call; titleView2 is looked up at the same time and reused
        // afterwards.
        if (view == null) {
            view = getLayoutInflater().inflate(ResourceIds.LayoutRes.meta_list_preference_widget, this, false);
            titleView2 = (TextView) view.findViewById(ResourceIds.IdRes.tv_title);
        }
        return view;
    }

    /**
     * 数据绑定回调
     *
     * @param view 视图
     */
    @Override
    protected void onValueViewBound(View view) {
        if (null != entries && entries.length != 0) {
            // The stored index is used directly as an array position, so it must lie in
            // 0..entries.length-1 whenever entries is non-empty.
            titleView2.setText(entries[getIndex()]);
            titleView2.setSelected(true);
        }
    }

    protected TextView getWidgetText() {
        return this.titleView2;
    }

    /**
     * 在{@code AlertDialog.Builder.create()}调用之前，构建出弹出 Dialog 的内容
     *
     * @param builder Dialog 构建器
     */
    @Override
    protected void onPrepareBuilder(final AlertDialog.Builder builder) {
        // Taps only update pendingIndex. onDialogClosed applies it on a positive result.
        pendingIndex = getIndex();
        entriesSet = false;
        // The stored index is the pre-checked row. Nothing is written to the value until
        // onDialogClosed.
        builder.setSingleChoiceItems(entries, getIndex(), new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, final int index) {
                pendingIndex = index;
            }
        });
        builder.setMessage(null);
    }

    @Override
    protected Object createInitialValue() {
        // Index 0, the first entry, when no defaultValue attribute is given.
        return Integer.valueOf(0);
    }

    @Override
    protected void initAttributes(@Nullable AttributeSet attrs, int defStyleAttr) {
        // Reset first, so a missing entries attribute leaves an empty list rather than a stale
        // one.
        entries = EMPTY_ENTRIES;
        entriesSet = false;
        //1. 获取entries属性
        TypedArray a = AttributeUtil.getTypedArray(getContext(), attrs, android.R.attr.entries);
        if (null != a) {
            if (a.hasValue(0)) {
                setEntries(a.getResourceId(0, 0));
            }
            a.recycle();
        }
        //2. 获取默认值属性
        a = AttributeUtil.getTypedArray(getContext(), attrs, android.R.attr.defaultValue);
        if (null != a) {
            if (a.hasValue(0)) {
                // The default index is read as an int; 0 is used if the value cannot be read.
                setValueDontListen(a.getInt(0, 0));
            }
            a.recycle();
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Requires an exact class match, so a subclass's saved state is passed to super unchanged
        // instead of being cast here.
        if (state != null && state.getClass().equals(SavedState.class)) {
            SavedState myState = (SavedState) state;
            super.onRestoreInstanceState(myState.getSuperState());
            // Applied after super has restored its own state.
            setIndex(myState.index);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState myState = new SavedState(superState);
        myState.index = getIndex();
        return myState;
    }

    @Override
    protected final View onCreateDialogView(Context context) {
        // No custom content; the dialog body comes only from the list set on the builder.
        return null;
    }

    @Override
    protected final void notifyBinders() {

    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // A negative result, or a positive one with the same index, leaves the value unchanged.
        if (positiveResult && pendingIndex != getIndex()) {
            onValueChangeRequested(pendingIndex);
        }
    }

    @Override
    protected final boolean isDialogStale() {
        return true;
    }

    public int getInt() {
        return getIndex();
    }

    public void setInt(int value) {
        setIndex(value);
    }

    /**
     * Writes the index after the superclass data; the Parcel constructor reads it back in the same
     * order.
     */
    static class SavedState extends Preference.BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        int index;

        public SavedState(Parcel source) {
            super(source);
            this.index = source.readInt();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.index);
        }
    }
}
