/*
 * Turns the description list into a multi-select list whose value is a boolean array with one flag
 * per entry. Opening the dialog copies the stored flags into checkedState. Item taps toggle that
 * working copy and redraw the rows, and a positive close requests the new array only if it differs
 * from the stored one. If the dialog is showing when instance state is saved, the working copy is
 * saved too and the dialog reopened on restore; the restoring flag stops onDialogReady from
 * overwriting the restored copy. The single-index API is neutralised: getIndex always returns -1
 * and setIndex does nothing.
 */
package tiny.lib.ui.preference.meta;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Arrays;

import tiny.lib.misc.app.ExArrayAdapter;
import tiny.lib.misc.app.ExViewHolder;
import tiny.lib.misc.app.ViewHolderContext;
import tiny.lib.misc.app.worker.DelayedCache;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.ui.ResourceIds;

public class MetaMultiSelectListPreference extends MetaListDescPreference {

    /**
     * True from onDialogShown until onDialogClosed; saved as MultiSelectSavedState.changed.
     */
    private boolean dialogShown = false;
    /**
     * Set only while a dialog is being reopened from saved state; cleared by the next
     * onDialogReady.
     */
    private boolean restoring = false;
    /**
     * The working copy that taps edit. It stays separate from the stored value until a positive
     * close.
     */
    private boolean[] checkedState;
    private ExArrayAdapter<DescItem> adapter2;
    private boolean[] selectionBuffer;

    public MetaMultiSelectListPreference(Context context) {
        super(context);
    }

    public MetaMultiSelectListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MetaMultiSelectListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected final void initAttributes(@Nullable AttributeSet attrs, int defStyleAttr) {
        super.initAttributes(attrs, defStyleAttr);
        selectionBuffer = new boolean[0];
        boolean[] values = (boolean[]) getValue();
        // Runs after the parent has loaded entries, and forces the stored array to one flag per
        // entry. With 4 entries and the initial empty array, the value becomes four false flags.
        if (values == null || values.length != entries.length) {
            setValue(new boolean[entries.length]);
        }
    }

    @Override
    public void setValue(Object value) {
        super.setValue(value);
    }

    public boolean[] getSelectedItems() {
        return (boolean[]) getValue();
    }

    public void setSelectedItems(boolean[] values) {
        super.setValue(values);
    }

    @Override
    protected final Object createInitialValue() {
        return new boolean[0];
    }

    @Override
    protected final void onDialogReady(AlertDialog dlg) {
        super.onDialogReady(dlg);
        if (restoring) {
            restoring = false;
            return;
        }
        // Cloned so that toggles do not touch the stored value unless the dialog is confirmed.
        checkedState = (boolean[]) getSelectedItems().clone();
    }

    /**
     * 在{@code AlertDialog.Builder.create()}调用之前，构建出弹出 Dialog 的内容
     *
     * @param builder Dialog 构建器
     */
    @Override
    protected final void onPrepareBuilder(AlertDialog.Builder builder) {
        // Creates a working copy only if none exists yet, so a copy restored from saved state is
        // kept.
        if (checkedState == null) {
            checkedState = (boolean[]) getSelectedItems().clone();
        }
        // Uses this class's checkbox renderer, not the parent's radio renderer.
        adapter2 = createAdapter(new EntryItemRenderer());
        // No click listener is set here; taps are handled by the listener installed in
        // onDialogCreated.
        builder.setAdapter(this.adapter2, null);
        builder.setMessage(null);
    }

    @Override
    protected final void onDialogCreated(AlertDialog dlg) {
        super.onDialogCreated(dlg);
        dlg.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // Toggles one flag and rebinds the rows so the checkboxes follow. Tapping row 0 of
                // [false, true] gives [true, true].
                checkedState[index] = !checkedState[index];
                adapter2.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected final void onDialogClosed(boolean positiveResult) {
        dialogShown = false;
        // Arrays.equals compares element by element, so reopening and confirming without changes
        // requests nothing.
        if (positiveResult && !Arrays.equals(getSelectedItems(), checkedState)) {
            onValueChangeRequested(checkedState);
        }
    }

    @Override
    protected final void onDialogShown(AlertDialog dlg) {
        dialogShown = true;
        super.onDialogShown(dlg);
    }

    @Override
    protected final void onValueViewBound(View view) {
        // Hidden first, and it stays hidden when no flag is set.
        view.setVisibility(View.GONE);
        boolean[] checks = getSelectedItems();
        // Skips the summary when there are more flags than entries, which keeps entries[i] in
        // bounds.
        if (this.entries == null || checks == null || entries.length < checks.length) {
            return;
        }
        String selections = "";
        // Joins the selected entry names with commas. Entries A, B, C with flags true, false, true
        // give "A, C".
        for (int i = 0; i < checks.length; i++) {
            if (checks[i]) {
                if (selections.equals("")) {
                    selections = entries[i];
                } else {
                    selections += ", " + entries[i];
                }
            }
        }
        if (StringUtils.isNotEmpty(selections)) {
            getWidgetText().setText(selections);
            getWidgetText().setSelected(true);
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state != null && state.getClass().equals(MultiSelectSavedState.class)) {
            MultiSelectSavedState myState = (MultiSelectSavedState) state;
            super.onRestoreInstanceState(myState.getSuperState());
            // The dialog is reopened only if it was showing when the state was saved.
            if (myState.changed) {
                checkedState = myState.checkedItems;
                // Set before showDialog so the next onDialogReady keeps the restored working copy
                // instead of recopying the stored value.
                restoring = true;
                showDialog();
            }
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        MultiSelectSavedState myState = new MultiSelectSavedState(superState);
        // May be null if no dialog was prepared; Parcel writes and reads a null boolean array as
        // null.
        myState.checkedItems = checkedState;
        myState.changed = dialogShown;
        return myState;
    }

    @Override
    public int getIndex() {
        // No single index applies to a multi-selection.
        return -1;
    }

    @Override
    public void setIndex(int value) {
    }

    final class EntryItemRenderer extends DelayedCache.DelayedHandlerBase {

        @Override
        public final void bindView(@NonNull ViewHolderContext context, @NonNull Object item, int position, @NonNull View convertView, int flags, int masterPosition) {
            DescItem descItem = (DescItem) item;
            ViewHolder holder = (ViewHolder) ViewHolder.getHolder(convertView);
            holder.title.setText(descItem.title);
            holder.description.setText(descItem.description);
            // The checkbox reflects the working copy, not the stored value, so unconfirmed toggles
            // show while the dialog is open.
            holder.checkBox.setChecked(checkedState[position]);
        }

        @Override
        public final View createView(@NonNull ViewHolderContext context, Object item, @Nullable ViewGroup parent, int masterPosition) {
            final View view = context.inflaterOf(parent).inflate(ResourceIds.LayoutRes.list_item_2_multi_choice, parent, false);
            return new ViewHolder(view).view;
        }

        class ViewHolder extends ExViewHolder {

            TextView title;
            TextView description;
            CheckBox checkBox;

            public ViewHolder(View view) {
                super(view);
                title = (TextView) findView(android.R.id.text1);
                description = (TextView) findView(android.R.id.text2);
                checkBox = (CheckBox) findView(ResourceIds.IdRes.check);
            }
        }
    }

    public static class MultiSelectSavedState extends Preference.BaseSavedState {
        public static final Creator<MultiSelectSavedState> CREATOR = new Creator<MultiSelectSavedState>() {
            public MultiSelectSavedState createFromParcel(Parcel in) {
                return new MultiSelectSavedState(in);
            }

            public MultiSelectSavedState[] newArray(int size) {
                return new MultiSelectSavedState[size];
            }
        };

        boolean[] checkedItems;
        boolean changed;

        public MultiSelectSavedState(Parcel source) {
            super(source);
            checkedItems = source.createBooleanArray();
            // changed is encoded as 1 or 0, read in the same order writeToParcel writes it.
            changed = source.readInt() == 1;
        }

        public MultiSelectSavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeBooleanArray(checkedItems);
            dest.writeInt(changed ? 1 : 0);
        }
    }
}
