/*
 * Shows a single-choice list dialog in which each entry can carry a second line of description
 * text, built through an adapter and a row renderer that marks the stored index with a radio
 * button. initAttributes lets the parent load the entries, then reads the description array from
 * the entryValues attribute. Each time the dialog is built, onPrepareBuilder pairs entries with
 * descriptions by position. Unlike the parent, a tap requests the value change immediately, and an
 * optional listener decides whether the dialog closes.
 */
package tiny.lib.ui.preference.meta;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.support.annotation.ArrayRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tiny.lib.misc.app.ExArrayAdapter;
import tiny.lib.misc.app.ExViewHolder;
import tiny.lib.misc.app.ItemProvider;
import tiny.lib.misc.app.ViewHolderContext;
import tiny.lib.misc.app.holder.ResettableHolder;
import tiny.lib.misc.app.worker.DelayedCache;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.ui.ResourceIds;
import tiny.lib.ui.widget.AttributeUtil;

public class MetaListDescPreference extends MetaListPreference implements ResettableHolder {

    /**
     * May be shorter or longer than entries; createAdapter pairs them by position.
     */
    protected String[] descriptions;
    /**
     * Read by the renderer to show or hide the radio button, not the description line;
     * initAttributes sets it to true.
     */
    public boolean showDescription;
    private EntryItemRenderer renderer;
    private ExArrayAdapter<DescItem> adapter;
    /**
     * Null means every tap dismisses the dialog; otherwise its return value decides.
     */
    private OnListItemClickListener itemClickListener;

    public MetaListDescPreference(Context context) {
        super(context);
    }

    public MetaListDescPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MetaListDescPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnListItemClickListener(OnListItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected void initAttributes(@Nullable AttributeSet attrs, int defStyleAttr) {
        super.initAttributes(attrs, defStyleAttr);
        TypedArray a = AttributeUtil.getTypedArray(getContext(), attrs, android.R.attr.entryValues);
        if (null != a) {
            if (a.hasValue(0)) {
                // A resource id of 0 falls through to setEntriesDescription(int), which stores the
                // empty array.
                setEntriesDescription(a.getResourceId(0, 0));
            }
            a.recycle();
        }
        showDescription = true;
    }

    public void setEntriesDescription(@ArrayRes int resId) {
        if (resId != 0) {
            setEntriesDescription(getResources().getStringArray(resId));
        } else {
            setEntriesDescription(EMPTY_ENTRIES);
        }
    }

    /**
     * Null is replaced by EMPTY_ENTRIES, so this method never leaves descriptions null.
     */
    public void setEntriesDescription(@SuppressWarnings("NullableProblems") String[] entriesDescription) {
        if (null != entriesDescription) {
            this.descriptions = entriesDescription;
        } else {
            this.descriptions = EMPTY_ENTRIES;
        }
    }

    protected final ExArrayAdapter<DescItem> createAdapter(ItemProvider<DescItem> itemProvider) {
        List<DescItem> list = new ArrayList<>();
        // Builds one item per entry. Descriptions past the end of entries are ignored, and missing
        // ones become "". With 3 entries and 2 descriptions, the third item gets "".
        for (int i = 0; i < entries.length; i++) {
            list.add(new DescItem(entries[i], descriptions != null && descriptions.length > i ? descriptions[i] : ""));
        }
        return new ExArrayAdapter<>(getContext(), list, itemProvider);
    }

    @Override
    protected void onPrepareBuilder(AlertDialog.Builder builder) {
        // Seeds pendingIndex with the stored index so an unchanged selection is not reported.
        pendingIndex = getIndex();
        entriesSet = false;
        // The renderer is reused across dialogs, but the adapter is rebuilt each time so it picks
        // up changes to entries or descriptions.
        if (renderer == null) {
            renderer = new EntryItemRenderer();
        }
        adapter = createAdapter(renderer);
        builder.setSingleChoiceItems(adapter, getIndex(), new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, final int index) {
                pendingIndex = index;
                // The change is requested on the tap itself, and only when the tapped index
                // differs from the stored one.
                if (pendingIndex != getIndex()) {
                    onValueChangeRequested(pendingIndex);
                }
                // Short-circuits, so the listener is only asked when one is set. Returning false
                // keeps the dialog open.
                if (itemClickListener == null || itemClickListener.onListItemClick(MetaListDescPreference.this, index)) {
                    dialog.dismiss();
                }
            }
        });
        // Clears the buttons and the message so the dialog shows only the list, and a tap is the
        // only way to choose.
        builder.setNegativeButton(null, null);
        builder.setPositiveButton(null, null);
        builder.setNegativeButton(null, null);
        builder.setMessage(null);
    }

    @Override
    protected void onDialogCreated(AlertDialog dlg) {
        super.onDialogCreated(dlg);
        ListView listView = dlg.getListView();
        // The list tracks no checked state of its own; each row's radio state comes from bindView
        // comparing getIndex() with the row position.
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
    }

    @Override
    public int getInt() {
        return getIndex();
    }

    @Override
    public void setInt(int value) {
        setIndex(value);
    }

    /**
     * Called after each tap in the dialog. Return true to dismiss the dialog, or false to keep it
     * open.
     */
    public interface OnListItemClickListener {
        boolean onListItemClick(MetaPreference metaPreference, int index);
    }

    protected static final class DescItem {

        String title;
        String description;

        public DescItem(String title, String description) {
            this.title = title;
            this.description = description;
        }
    }

    final class EntryItemRenderer extends DelayedCache.DelayedHandlerBase {

        @Override
        public final void bindView(@NonNull ViewHolderContext context, @NonNull Object item, int position, @NonNull View convertView, int flags, int masterPosition) {
            DescItem itemObj = (DescItem) item;
            ViewHolder holder = (ViewHolder) ViewHolder.getHolder(convertView);
            holder.title.setText(itemObj.title);
            // Rows whose description is empty hide the second line, so they show only the title.
            holder.description.setVisibility(StringUtils.isNotEmpty(itemObj.description) ? TextView.VISIBLE : GONE);
            holder.description.setText(itemObj.description);
            holder.radio.setVisibility(showDescription ? View.VISIBLE : View.GONE);
            // Compares against the stored index, not pendingIndex.
            holder.radio.setChecked(getIndex() == position);
        }

        @Override
        public final View createView(@NonNull ViewHolderContext context, Object item, @Nullable ViewGroup parent, int masterPosition) {
            // Inflates the two-line single-choice row. The ViewHolder built here is what bindView
            // later fetches back from the row with ViewHolder.getHolder.
            final View view = context.inflaterOf(parent).inflate(ResourceIds.LayoutRes.list_item_2_single_choice, parent, false);
            return new ViewHolder(view).view;
        }

        class ViewHolder extends ExViewHolder {

            TextView title;
            TextView description;
            RadioButton radio;

            public ViewHolder(View view) {
                super(view);
                this.title = (TextView) findView(android.R.id.text1);
                this.description = (TextView) findView(android.R.id.text2);
                this.radio = (RadioButton) findView(ResourceIds.IdRes.radio);
            }
        }
    }
}
