package tiny.lib.phone.mms.util;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tiny.lib.misc.app2.AppResources;

@RunWith(RobolectricTestRunner.class)
public class SmileyParserTest {

    @Test
    public void smileyTextsBecomeImageSpans() {
        AppResources.context = RuntimeEnvironment.getApplication();

        Spanned text = (Spanned) SmileyParser.getInstance().addSmileySpans("hi :-) and <3");

        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        assertEquals(3, text.getSpanStart(spans[0]));
        assertEquals(6, text.getSpanEnd(spans[0]));
    }
}
