package fennevio.apps.security.firewall.ui.base;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that does nothing; subclasses override what they need.
 */
public class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged( final CharSequence s, final int start, final int count, final int after ) {
    }

    @Override
    public void onTextChanged( final CharSequence s, final int start, final int before, final int count ) {
    }

    @Override
    public void afterTextChanged( final Editable s ) {
    }
}
