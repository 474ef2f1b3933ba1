package tiny.lib.ui.widget.header;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tiny.lib.ui.widget.list.ListItemWrapper;

@RunWith(RobolectricTestRunner.class)
public class HeaderAdapterTest {

    @Test
    public void headerOnlyAboveTheFirstRowOfEachSectionAndNoneWhereTheRendererGivesNull() {
        Context context = RuntimeEnvironment.getApplication();
        // section is the first letter; section "t" shows no header, as "today" may not
        ArrayAdapter<String> rows = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                new String[] { "a1", "a2", "b1", "t1", "t2" });
        HeaderAdapter adapter = new HeaderAdapter(context, rows, new HeaderAdapter.HeaderRenderer() {
            public long getHeaderId(HeaderAdapter a, int position) {
                return ((String) a.inner.getItem(position)).charAt(0);
            }

            public View getHeaderView(HeaderAdapter a, int position, View convertView, ViewGroup parent) {
                if (getHeaderId(a, position) == 't') return null;
                TextView header = new TextView(a.context);
                header.setText("H" + ((String) a.inner.getItem(position)).charAt(0));
                return header;
            }
        }, true);
        ViewGroup parent = new FrameLayout(context);

        String[] headers = new String[5];
        for (int i = 0; i < 5; i++) {
            ListItemWrapper row = (ListItemWrapper) adapter.getView(i, null, parent);
            assertEquals(rows.getItem(i), ((TextView) row.getItem()).getText().toString());
            headers[i] = row.getHeader() == null ? null : ((TextView) row.getHeader()).getText().toString();
        }
        assertEquals("Ha", headers[0]);
        assertNull(headers[1]);
        assertEquals("Hb", headers[2]);
        assertNull(headers[3]);
        assertNull(headers[4]);
        assertEquals("a2", adapter.getItem(1));

        // a recycled row keeps its wrapper and loses the header it no longer starts
        ListItemWrapper row = (ListItemWrapper) adapter.getView(0, null, parent);
        assertSame(row, adapter.getView(1, row, parent));
        assertNull(row.getHeader());
    }
}
