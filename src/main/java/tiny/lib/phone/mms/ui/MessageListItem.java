package tiny.lib.phone.mms.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/** The attachment area of an MMS row in the logs: one image view per image part of the bound message. */
public class MessageListItem extends LinearLayout {

	public MessageListItem(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public MessageListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void bind(MessageItem item, boolean selected) {
		removeAllViews();
		for (String path : item.images) {
			final ImageView image = new ImageView(getContext());
			image.setAdjustViewBounds(true);
			image.setImageBitmap(BitmapFactory.decodeFile(path));
			addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		setSelected(selected);
	}
}
