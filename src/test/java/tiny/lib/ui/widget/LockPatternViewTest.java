package tiny.lib.ui.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockPatternViewTest {

    private final List<List<LockPatternView.Cell>> detected = new ArrayList<>();

    private LockPatternView layout() {
        LockPatternView view = new LockPatternView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        view.setOnPatternListener(detected::add);
        return view;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void strokeAcrossTheGridGivesCellsInOrderWithSkippedMiddleAndTheirCodes() throws Exception {
        LockPatternView view = layout();
        // cells are 100 px wide: (0,0) at 50,50; (0,2) at 250,50; (2,2) at 250,250
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        touch(view, MotionEvent.ACTION_MOVE, 250, 50);
        touch(view, MotionEvent.ACTION_MOVE, 250, 50);
        touch(view, MotionEvent.ACTION_MOVE, 250, 250);
        touch(view, MotionEvent.ACTION_UP, 250, 250);

        assertEquals(1, detected.size());
        List<LockPatternView.Cell> pattern = detected.get(0);
        // (0,1) lies between (0,0) and (0,2) and is picked on the way; (1,2) between (0,2) and (2,2)
        assertEquals("[(row=0,clmn=0), (row=0,clmn=1), (row=0,clmn=2), (row=1,clmn=2), (row=2,clmn=2)]",
                pattern.toString());
        byte[] codes = { 0, 1, 2, 5, 8 };
        assertEquals(new String(codes), PatternCodec.patternToString(pattern));
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(codes), PatternCodec.patternToHash(pattern));
        assertEquals("", PatternCodec.patternToString(null));
        assertNull(PatternCodec.patternToHash(null));
    }

    @Test
    public void disabledViewAndTouchesBetweenDotsReportNothing() {
        LockPatternView view = layout();
        view.setEnabled(false);
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        touch(view, MotionEvent.ACTION_UP, 50, 50);
        view.setEnabled(true);
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_UP, 100, 100);
        assertTrue(detected.isEmpty());
    }
}
