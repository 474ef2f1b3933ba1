/*
 * Builds a phone number row by inflating the number_panel layout into this frame and keeping its
 * autocomplete field and cancel button, which callers reach through the getters. setNumber stores
 * a PhoneNumberEntry and writes its formatted number into the field with setTextUnFiltered. The
 * stored entry changes only through setNumber, so text typed into the field does not update what
 * getNumber returns.
 */
package fennevio.apps.security.firewall.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import fennevio.apps.security.firewall.R;
import tiny.lib.misc.layout.AdSizes;
import tiny.lib.phone.contacts.PhoneNumberEntry;

/**
 * Компонент, предназначенный для работы с телефонными номерами
 * Включает в себя:
 * - Текстовое поле, отображающее текущий номер/имя контакта
 * - Кнопку удаления (очистки поля)
 */
public class ContactNumberPanel extends FrameLayout
{
    public ContactNumberAutoCompleteTextView numberText;

    private View hideButton;

    private PhoneNumberEntry number;

    public ContactNumberPanel(Context context)
    {
        super(context);
        init(context);
    }

    public ContactNumberPanel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ContactNumberPanel(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context ctx)
    {
        // The layout is inflated with attachToRoot false and then added with MATCH width and WRAP
        // height params. The findViewById calls below find the field and button only after this
        // addView has run.
        addView(LayoutInflater.from(ctx).inflate(R.layout.number_panel, this, false),
                AdSizes.of(AdSizes.MATCH, AdSizes.WRAP).params);

        numberText = (ContactNumberAutoCompleteTextView) findViewById(R.id.numberText);
        hideButton = findViewById(R.id.cancelButton);
    }

    /**
     * Получить кнопку удаления
     */
    public View getHideButton()
    {
        return hideButton;
    }

    public PhoneNumberEntry getNumber()
    {
        return number;
    }

    public void setNumber(PhoneNumberEntry number)
    {
        this.number = number;

        // number must be non-null. A null throws here after the field has already been
        // overwritten.
        numberText.setTextUnFiltered(number.getNumberFormatted());
    }

    public ContactNumberAutoCompleteTextView getNumberText()
    {
        return numberText;
    }


}
