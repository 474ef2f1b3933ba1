package tiny.lib.phone.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The number rules that matching a caller to a protected contact rests on. */
@RunWith(RobolectricTestRunner.class)
public class NumberUtilsTest {

    @Test
    public void comparesNumbersInAnyFormat() {
        assertTrue(NumberUtils.compareNumbers("+1 (555) 010-2000", "+15550102000"));
        assertTrue(NumberUtils.compareNumbers("5550102000", "+1 555 010 2000"));
        assertFalse(NumberUtils.compareNumbers("+15550102000", "+15550102001"));
        // Names compare as text, ignoring case.
        assertTrue(NumberUtils.compareNumbers("Bank", "BANK"));
        assertFalse(NumberUtils.compareNumbers("Bank", null));
    }

    @Test
    public void normalizesAndBuildsLookupKeys() {
        assertEquals("+15550102000", NumberUtils.normalize(" +1 (555) 010-2000;x"));
        assertEquals("bank", NumberUtils.normalize(" Bank "));
        assertEquals("-1", NumberUtils.normalize("-1"));
        assertEquals("0002010", NumberUtils.createLookup("+1 555 010 2000"));
        assertEquals(NumberUtils.createLookup("5550102000"), NumberUtils.createLookup("+1 555 010 2000"));
        assertEquals("55******00", NumberUtils.maskText("5550102000"));
    }
}
