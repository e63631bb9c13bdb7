/*
 * Checks how the rows of CustomFontManager, opened with the DELETE_LIST action over four fonts A
 * to D, get checked and unchecked. Row states are read through FontAgentHost.rows as "[x] name" or
 * "[ ] name". Rows change either by a key press on a focused row through FontAgentHost.press or by
 * touches dispatched straight to the list view.
 */
package com.almero.app.fontagent;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Checking rows by a drag down the checkbox column, and by ENTER and DPAD_CENTER. */
@RunWith(RobolectricTestRunner.class)
public class RowCheckingTest {
    private CustomFontManager screen;

    @Before
    public void setUp() throws Exception {
        FontAgentApplication app = FontAgentHost.boot();
        for (String name : new String[] {"A.ttf", "B.ttf", "C.ttf", "D.ttf"})
            FontAgentHost.addFont(app, "com.example.userfonts", name, 100, 0);
        screen = FontAgentHost.open(CustomFontManager.class, new Intent("com.almero.app.fontagent.action.DELETE_LIST")).get();
    }

    @Test
    public void dragDownTheCheckboxColumnGivesEveryRowPassedTheFirstRowsNewState() {
        // B is checked first, so the drag starting on A (unchecked) must turn A checked. B stays
        // checked, C becomes checked, and D, never reached, stays unchecked.
        FontAgentHost.press(screen, 1, KeyEvent.KEYCODE_ENTER);
        touch(MotionEvent.ACTION_DOWN, 0);
        touch(MotionEvent.ACTION_MOVE, 1);
        touch(MotionEvent.ACTION_MOVE, 2);
        touch(MotionEvent.ACTION_UP, 2);
        assertEquals(asList("[x] A", "[x] B", "[x] C", "[ ] D"), FontAgentHost.rows(screen));

        // This drag starts on B, now checked, so B becomes unchecked and C and D, passed on the
        // way down, take that state too. A, above the start, keeps its check.
        touch(MotionEvent.ACTION_DOWN, 1);
        touch(MotionEvent.ACTION_MOVE, 2);
        touch(MotionEvent.ACTION_MOVE, 3);
        touch(MotionEvent.ACTION_UP, 3);
        assertEquals(asList("[x] A", "[ ] B", "[ ] C", "[ ] D"), FontAgentHost.rows(screen));
    }

    @Test
    public void enterAndDpadCenterToggleTheFocusedRow() {
        FontAgentHost.press(screen, 0, KeyEvent.KEYCODE_ENTER);
        FontAgentHost.press(screen, 1, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(asList("[x] A", "[x] B", "[ ] C", "[ ] D"), FontAgentHost.rows(screen));
        // The same key on the same row toggles back rather than setting a fixed state.
        FontAgentHost.press(screen, 0, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(asList("[ ] A", "[x] B", "[ ] C", "[ ] D"), FontAgentHost.rows(screen));
    }

    /** A touch in the checkbox column, at the middle of a row. */
    private void touch(int action, int row) {
        // getChildAt counts visible child views, so it equals the row position only while the list
        // is not scrolled.
        View rowView = screen.listView.getChildAt(row);
        // x is 10 pixels in from the list's right edge, taken here to be inside the checkbox
        // column. y is the middle of the row's view.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                screen.listView.getWidth() - 10, (rowView.getTop() + rowView.getBottom()) / 2, 0);
        screen.listView.dispatchTouchEvent(event);
        // Returns the event to the MotionEvent pool once it has been dispatched.
        event.recycle();
    }
}
