/*
 * Displays its text upper-cased: both constructors install a transformation method that converts
 * the text with the default locale when it is shown, while the text set on the view keeps its
 * case.
 */
package tiny.lib.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

public final class AllCapsTextView extends TextView {
	public AllCapsTextView(final Context context) {
		super(context);
		applyAllCaps();
	}

	/**
	 * The int is passed as the default style attribute, with no attribute set.
	 */
	public AllCapsTextView(final Context context, final int attrs) {
		super(context, null, attrs);
		applyAllCaps();
	}

	private void applyAllCaps() {
		setTransformationMethod(new TransformationMethod() {
			@Override
			@Nullable
			public final CharSequence getTransformation(@Nullable final CharSequence charSequence, final View view) {
				// Null text stays null.
				if (charSequence != null) return charSequence.toString().toUpperCase(Locale.getDefault());
				return null;
			}

			@Override
			public final void onFocusChanged(final View view, final CharSequence sourceText, final boolean focused, final int direction, final Rect previouslyFocusedRect) {
			}
		});
	}
}
