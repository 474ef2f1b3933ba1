/*
 * Subclasses EditText, forwarding the three standard view constructors and adding no fields or
 * behaviour of its own.
 */
package fennevio.apps.security.firewall.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class FreeSpanEditText extends EditText {


    public FreeSpanEditText(Context context) {
        super(context);
    }

    public FreeSpanEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FreeSpanEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
