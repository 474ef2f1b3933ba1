package tiny.lib.ui.preference.meta;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import tiny.lib.misc.app.ExArrayAdapter;
import tiny.lib.misc.app.ExViewHolder;
import tiny.lib.misc.app.ViewHolderContext;
import tiny.lib.misc.app.holder.ScopedHolder;
import tiny.lib.misc.app.worker.DelayedCache;
import tiny.lib.misc.text.ResourceUtils;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.ui.ResourceIds;
import tiny.lib.ui.widget.AttributeUtil;

/**
 * A dialog preference whose value is a resource name string picked from a list. android:entries
 * supplies the names and android:entryValues the row captions. onPrepareBuilder pairs the two by
 * index into ImageEntry rows drawn by ImageResRenderer, and a tap stores that row's name through
 * onDialogClosed. The value view shows the drawable found for the current name, and saved state
 * carries the name. Registered OnBindListeners receive each row holder after it is bound.
 */
public class MetaImageResPreference extends MetaDialogPreference implements ScopedHolder {

	/**
	 * Resource names offered as choices.
	 */
	private ArrayList<String> entries;
	/**
	 * Row captions, matched to entries by index; this list may be shorter than entries.
	 */
	private ArrayList<String> descriptions;
	/**
	 * The pending choice: set from the value when the dialog is built, then replaced by the tapped
	 * entry.
	 */
	private String selectedImage;

	/**
	 * Both views are set by createValueView, and onValueViewBound uses imageView.
	 */
	private ImageView imageView;
	private View view;
	
	/**
	 * Created in initAttributes, so addListener works only after that has run.
	 */
	private Set<OnBindListener> listeners;
	
	@Override
	protected final void notifyBinders() {
	}
	
	/**
	 * Called with true straight from a row tap. The comparison handles null: null against null is
	 * no change, while null against a name is a change.
	 */
	@Override
	protected final void onDialogClosed(boolean positiveResult) {

		// only when value does really changed
		if (positiveResult && (selectedImage == null ? getValue() != null : !selectedImage.equals(getValue()))) {
			
			onValueChangeRequested(selectedImage);
		}
	}

	@Override
	protected final Object createInitialValue() {
		
		// No image is selected until a value is set.
		return null;
	}
	
	@Override
	protected final View onCreateDialogView(Context context) {
		
		// No custom view; the list comes from the adapter set in onPrepareBuilder.
		return null;
	}
	
	public MetaImageResPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MetaImageResPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MetaImageResPreference(Context context) {
		super(context);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void initAttributes(@Nullable AttributeSet attrs, int defStyle) {
		
		super.initAttributes(attrs, defStyle);
		
		listeners = new HashSet<MetaImageResPreference.OnBindListener>();
		
		final TypedArray entries = AttributeUtil.obtain(getContext(), attrs, android.R.attr.entries);
		
		if (entries != null) {
			
			if (entries.hasValue(0)) {
				
				// A resource id of 0 leaves entries empty.
				setEntries(entries.getResourceId(0, 0));
			}

			entries.recycle();
		}
		
		super.initAttributes(attrs, defStyle);
		
		final TypedArray values = AttributeUtil.obtain(getContext(), attrs, android.R.attr.entryValues);
		
		if (values != null) {
			
			if (values.hasValue(0)) {
				
				// android:entryValues supplies the captions here, not values.
				setDescriptions(values.getResourceId(0, 0));
			}
			
			values.recycle();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		
		// Requires an exact class match; the base state is restored first, then the image name.
		if (state != null && state.getClass().equals(ImageSavedState.class)) {
			
			final ImageSavedState savedState = (ImageSavedState) state;
			super.onRestoreInstanceState(savedState.getSuperState());
			setImage(savedState.image);
		}
		else {

			super.onRestoreInstanceState(state);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		
		final Parcelable superState = super.onSaveInstanceState();
		final ImageSavedState savedState = new ImageSavedState(superState);
		
		savedState.image = getImage();
		
		return savedState;
	}
	
	public final class ImageEntry {
		
		/**
		 * The name is resolved to a drawable at bind time; description stays null when there is no
		 * caption for this index.
		 */
		String resId;
		String description;
		
		public ImageEntry(String resId) {

			this.resId = resId;
		}
	}
	
	/**
	 * @return string value of this preference
	 */
	public String getString() {
		
		return getImage();
	}
	
	/**
	 * @param value string value to be set
	 */
	public void setString(String value) {

		setImage(value);
	}

	/**
	 * Set text entries for dialog
	 * 
	 * @param resId resource id of list with text resources
	 */
	private void setDescriptions(int resId) {

		descriptions = new ArrayList<String>();

		if (resId != 0) {

			// Copied into a mutable ArrayList.
			descriptions = new ArrayList<String>(Arrays.asList(getResources().getStringArray(resId)));
		}
		else {

			descriptions = new ArrayList<String>();
		}
	}

	/**
	 * Set value entries for this preference
	 * 
	 * @param resId resource id of list with values
	 */
	private void setEntries(int resId) {

		entries = new ArrayList<String>();

		if (resId != 0) {

			entries = new ArrayList<String>(Arrays.asList(getResources().getStringArray(resId)));
		}
		else {

			entries = new ArrayList<String>();
		}
	}
	
	/**
	 * @return The resource id of currently selected image
	 */
	public int getImageResId() {
		
		// Looks up the stored name again on every call.
		return ResourceUtils.getResourceIdByName(getContext(), (String) getValue());
	}
	
	/**
	 * Get index of currently selected entry
	 * 
	 * @return currently selected entry index
	 */
	public int getIndex() {

		// Returns -1 when the value is not in entries.
		return entries.indexOf(getValue());
	}

	/**
	 * Set currently selected entry by index
	 * 
	 * @param index of selected entry
	 */
	public void setIndex(int index) {

		// An index outside 0 to size-1 throws IndexOutOfBoundsException from ArrayList.get.
		setValue(entries.get(index));
	}
	
	public String getImage() {
		
		return (String) getValue();
	}
	
	public void setImage(String image) {
		
		setValue(image);
	}
	
	@Override
	protected final void onPrepareBuilder(AlertDialog.Builder builder) {

		// A snapshot of the value, so closing without a tap compares equal and requests no change.
		selectedImage = (String) getValue();
		
		final ArrayList<ImageEntry> items = new ArrayList<ImageEntry>();
		// Example: 3 entries with 2 captions gives a third row with a null description.
		final int dsize = descriptions != null ? descriptions.size() : 0;
		// Entries come from android:entries; without them the list is empty.
		final int size = entries != null ? entries.size() : 0;
		
		for (int i = 0; i < size; ++i) {
			
			final ImageEntry e = new ImageEntry(entries.get(i));
			
			if (dsize > i) {
				
				e.description = descriptions.get(i);
			}
			
			items.add(e);
		}
		
		final ExArrayAdapter<ImageEntry> adapter = new ExArrayAdapter<ImageEntry>(getContext(), items, new ImageResRenderer(), (byte) 0);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// which is the row index, and it matches the entries index because items are built
				// in entries order.
				selectedImage = entries.get(which);
				// Commits at once, without waiting for a button.
				onDialogClosed(true);
			}
		});
		
		// Clears the buttons and the message so the dialog shows only the list.
		builder.setNegativeButton(null, null);
		builder.setPositiveButton(null, null);
		builder.setNegativeButton(null, null);
		builder.setMessage(null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final View createValueView() {
		
		// A new view is inflated on each call, and imageView is replaced with it.
		view = getLayoutInflater().inflate(ResourceIds.LayoutRes.meta_image_widget, null, false);
		imageView = (ImageView) view.findViewById(ResourceIds.IdRes.meta_widget_image);
		
		return view;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void onValueViewBound(View view) {

		super.onValueViewBound(view);
		
		final String image = (String) getValue();
		
		// A null or empty name leaves whatever drawable was already shown.
		if (!StringUtils.isEmpty(image)) {

			imageView.setImageDrawable(getResources().getDrawable(
					ResourceUtils.getResourceIdByName(getContext(), image)));
		}
	}
	
	static class ImageSavedState extends Preference.BaseSavedState {

	    String image;
	    
	    public ImageSavedState(Parcel source) {
	        super(source);
	        // Read in the same order as writeToParcel writes it.
	        image = (String) source.readString();
	    }

	    public ImageSavedState(Parcelable superState) {
	        super(superState);
	    }

	    @Override
	    public void writeToParcel(Parcel dest, int flags) {
	        super.writeToParcel(dest, flags);
	        dest.writeString(image);
	    }

	    public static final Parcelable.Creator<ImageSavedState> CREATOR =
	                            new Parcelable.Creator<ImageSavedState>() {
	        public ImageSavedState createFromParcel(Parcel in) {
	            return new ImageSavedState(in);
	        }

	        public ImageSavedState[] newArray(int size) {
	            return new ImageSavedState[size];
	        }
	    };
	}
	
	/**
	 * Lets callers change a row after the default binding.
	 */
	public interface OnBindListener {
		
		void onBind(ImageResRenderer.ViewHolder holder);
	}

	public final void addListener(OnBindListener listener) {
		
		listeners.add(listener);
	}

	/**
	 * Draws each ImageEntry as an icon with a caption and hides the second text line.
	 */
	public final class ImageResRenderer extends DelayedCache.DelayedHandlerBase {

		public class ViewHolder extends ExViewHolder {

			public TextView title;
			public ImageView icon;
			
			private final View subtitle;

			public ViewHolder(View v) {
				super(v);
				
				title = (TextView) findView(android.R.id.text1);				
				subtitle = findView(android.R.id.text2);
				icon = (ImageView) findView(ResourceIds.IdRes.image);
			}
		}

		@Override
		public final void bindView(@NonNull ViewHolderContext context, @NonNull Object item, int position, @NonNull View v, int size, int memSize) {

			final ImageEntry e = (ImageEntry) item;
			final ViewHolder h = (ViewHolder) ViewHolder.getHolder(v);

			// Resolves the entry's resource name to an id for the icon.
			h.icon.setImageResource(ResourceUtils.getResourceIdByName(MetaImageResPreference.this.getContext(), e.resId));
			h.title.setText(e.description);
			h.subtitle.setVisibility(View.GONE);
			
			// Listeners run after the default binding, so they can change the text or icon; the
			// order comes from HashSet iteration.
			for (OnBindListener l : listeners) {
				
				l.onBind(h);
			}
		}

		@Override
		public final View createView(@NonNull ViewHolderContext context, Object item, @Nullable ViewGroup parent, int viewType) {

			// The ViewHolder constructor looks up the three child views, and its view becomes the
			// row.
			return new ViewHolder(context.inflaterOf(parent).inflate(ResourceIds.LayoutRes.list_item_2_image, parent, false)).view;
		}
	}
}
